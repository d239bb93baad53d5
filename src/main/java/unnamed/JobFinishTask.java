/*
 * Runnable that tells the JobInfoSchedulerService the given job is done, passing false so the job
 * is not rescheduled.
 */
package unnamed;

import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class JobFinishTask implements Runnable {
   public final JobInfoSchedulerService service;
   public final JobParameters params;
   
   public JobFinishTask(JobInfoSchedulerService service, JobParameters params) {
      this.service = service;
      this.params = params;
   }
   
   @Override
   public final void run() {
      int ignored = JobInfoSchedulerService.b;
      service.jobFinished(params, false);
   }
}
