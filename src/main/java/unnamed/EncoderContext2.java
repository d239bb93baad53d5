/*
 * Encodes one value per use for the field held in objectContext, passing it with the skipNulls
 * setting to the EncodingWriter.
 */
package unnamed;

import java.io.IOException;

public final class EncoderContext2 implements ValueEncoderContext {
    /**
     * Must be set before encoding, since it is passed to the writer as the target field.
     */
    public FieldDescriptor objectContext;
    public final EncodingWriter writer;
    /**
     * Once true, every further encode call throws; a caller reusing this context must reset it to
     * false first.
     */
    public boolean valueEncoded = false;
    public boolean skipNulls = false;

    public EncoderContext2(EncodingWriter encodingWriter) {
        this.writer = encodingWriter;
    }

    @Override // unnamed.ValueEncoderContext
    public final ValueEncoderContext encodeString(String value) throws IOException {
        if (this.valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        this.writer.writeString(this.objectContext, value, this.skipNulls);
        return this;
    }

    @Override // unnamed.ValueEncoderContext
    public final ValueEncoderContext encodeBoolean(boolean value) throws IOException {
        if (this.valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueEncoded = true;
        EncodingWriter encodingWriter = this.writer;
        FieldDescriptor fieldDescriptor = this.objectContext;
        boolean skip = this.skipNulls;
        // Booleans go out as integers: true writes 1, false writes 0.
        encodingWriter.writeInt(fieldDescriptor, value ? 1 : 0, skip);
        return this;
    }
}
