/*
 * Renders a lite message as indented text by reflection. appendMessage gathers the class's
 * declared set, has and get methods and walks the getters in name order. It passes each present
 * field, then each unknown field keyed by field number, to appendField. appendField expands lists
 * and maps into repeated entries, converts names to snake_case, quotes and escapes strings and
 * bytes, and recurses into nested messages two spaces deeper.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class TextPrinter {
  /**
   * Filled with spaces once, so appendIndent can copy slices of it instead of appending one
   * character at a time.
   */
  public static final char[] spaces = new char[80];

  static {
    Arrays.fill(spaces, ' ');
  }

  public static void appendField(StringBuilder builder, int indent, String name, Object value) {
    // Lists and maps print no header of their own; each element or entry prints as a separate
    // field under the same name, so an empty list prints nothing.
    if(value instanceof List) {
      for (Object o : (List) value) {
        appendField(builder, indent, name, o);
      }
    } else if(value instanceof Map) {
      for (Object obj : ((Map)value).entrySet()) {
        appendField(builder, indent, name, obj);
      }
    } else {
      builder.append('\n');
      appendIndent(indent, builder);
      // An empty name prints as it is. Otherwise fooBarBaz becomes foo_bar_baz, and every capital
      // gets its own underscore, so URLPath becomes u_r_l_path.
      if(!name.isEmpty()) {
        // camelCase to snake_case
        StringBuilder snakeCase = new StringBuilder();
        snakeCase.append(Character.toLowerCase(name.charAt(0)));
        byte step = 1;
        for (int i = 1; i < name.length(); ) {
          char charAt = name.charAt(i);
          if (Character.isUpperCase(charAt)) {
            snakeCase.append("_");
          }
          snakeCase.append(Character.toLowerCase(charAt));
          i += step;
        }
        name = snakeCase.toString();
      }

      builder.append(name);
      if(value instanceof String) {
        builder.append(": \"");
        String text = (String)value;
        ByteString empty = ByteString.EMPTY;
        builder.append(AtomicHelper.escapeBytes(new ByteString(text.getBytes(Charsets.UTF_8))));
        builder.append('\"');
      } else if(value instanceof ByteString) {
        builder.append(": \"");
        builder.append(AtomicHelper.escapeBytes((ByteString)value));
        builder.append('\"');
      } else if(value instanceof GeneratedMessageLite) {
        builder.append(" {");
        appendMessage((GeneratedMessageLite)value, builder, indent + 2);
        builder.append("\n");
        appendIndent(indent, builder);
        builder.append("}");
      } else if(value instanceof Map.Entry) {
        // A map entry prints as a nested block whose key and value fields sit two spaces deeper
        // than the entry's name.
        int nestedIndent = indent + 2;
        builder.append(" {");
        Map.Entry entry = (Map.Entry)value;
        appendField(builder, nestedIndent, "key", entry.getKey());
        appendField(builder, nestedIndent, "value", entry.getValue());
        builder.append("\n");
        appendIndent(indent, builder);
        builder.append("}");
      } else {
        builder.append(": ");
        builder.append(value);
      }
    }

  }

  /**
   * Appends count spaces in chunks of at most 80: a count of 200 appends 80, 80, then 40, and zero
   * or a negative count appends nothing.
   */
  public static void appendIndent(int count, StringBuilder builder) {
    while (count > 0) {
      int chunk = count;
      if (count > spaces.length) {
        chunk = spaces.length;
      }

      builder.append(spaces, 0, chunk);
      count -= chunk;
    }

  }

  public static void appendMessage(GeneratedMessageLite message, StringBuilder builder, int indent) {
    // Setters are tracked by name only, while hazzers and getters keep their Method. Getters sit
    // in a TreeMap, so fields print in alphabetical getter-name order.
    HashSet setters = new HashSet();
    HashMap hazzers = new HashMap();
    TreeMap getters = new TreeMap();
    Method[] methods = message.getClass().getDeclaredMethods();

    for (Method method : methods) {
      // Static methods and names shorter than three characters are skipped. set methods are
      // recorded whatever their visibility or parameters, but has and get methods must be public
      // and take no parameters.
      if(!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
        if(method.getName().startsWith("set")) {
          setters.add(method.getName());
        } else if(Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
          if(method.getName().startsWith("has")) {
            hazzers.put(method.getName(), method);
          } else if(method.getName().startsWith("get")) {
            getters.put(method.getName(), method);
          }
        }
      }
    }

    for (Object object : getters.entrySet()) {
      Map.Entry entry = (Map.Entry)object;
      String suffix = ((String)entry.getKey()).substring(3);
      // A getter such as getItemsList that returns List prints each element under items;
      // OrBuilderList getters and a bare getList are excluded.
      if(suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
        Method getter = (Method)entry.getValue();
        if(getter != null && getter.getReturnType().equals(List.class)) {
          appendField(builder, indent, suffix.substring(0, suffix.length() - 4), GeneratedMessageLite.invokeGetter(getter, message));
          continue;
        }
      }

      // Likewise, a public, non-deprecated getTagsMap that returns Map prints each entry under
      // tags.
      if(suffix.endsWith("Map") && !suffix.equals("Map")) {
        Method getter = (Method)entry.getValue();
        if(getter != null && getter.getReturnType().equals(Map.class) && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
          appendField(builder, indent, suffix.substring(0, suffix.length() - 3), GeneratedMessageLite.invokeGetter(getter, message));
          continue;
        }
      }

      // Plain fields need a matching set method, and getFooBytes is skipped when getFoo also
      // exists, so the same field is not printed twice.
      if(setters.contains("set".concat(suffix))
          && (!suffix.endsWith("Bytes") || !getters.containsKey("get".concat(suffix.substring(0, suffix.length() - 5))))) {
        Method getter = (Method)entry.getValue();
        Method hazzer = (Method)hazzers.get("has".concat(suffix));
        if(getter != null) {
          Object fieldValue = GeneratedMessageLite.invokeGetter(getter, message);
          if(hazzer == null) {
            // without a has-method, fields holding their default value are skipped
            boolean isDefault;
            // Default means false, 0, a float or double whose raw bits are zero (so -0.0 still
            // prints), an empty string or ByteString, the message type's own dispatch(6) instance,
            // or an enum with ordinal 0. Any other type, such as Long, always prints.
            if(fieldValue instanceof Boolean) {
              isDefault = !(Boolean)fieldValue;
            } else if(fieldValue instanceof Integer) {
              isDefault = ((Integer)fieldValue).intValue() == 0;
            } else if(fieldValue instanceof Float) {
              isDefault = Float.floatToRawIntBits(((Float)fieldValue).floatValue()) == 0;
            } else if(fieldValue instanceof Double) {
              isDefault = Double.doubleToRawLongBits(((Double)fieldValue).doubleValue()) == 0L;
            } else if(fieldValue instanceof String) {
              isDefault = fieldValue.equals("");
            } else if(fieldValue instanceof ByteString) {
              isDefault = fieldValue.equals(ByteString.EMPTY);
            } else if(fieldValue instanceof MessageOrBuilder) {
              isDefault = fieldValue == (GeneratedMessageLite)((GeneratedMessageLite)fieldValue).dispatch(6);
            } else {
              isDefault = fieldValue instanceof Enum && ((Enum)fieldValue).ordinal() == 0;
            }

            if(isDefault) {
              continue;
            }
          } else if(!(Boolean)GeneratedMessageLite.invokeGetter(hazzer, message)) {
            continue;
          }

          appendField(builder, indent, suffix, fieldValue);
        }
      }
    }

    // Unknown fields print under their field number: shifting the stored tag right by 3 drops the
    // wire-type bits, so tag 26 prints as 3.
    UnknownFieldSet unknownFields = message.unknownFields;
    if(unknownFields != null) {
      for (int i = 0; i < unknownFields.count; ++i) {
        appendField(builder, indent, String.valueOf(unknownFields.tags[i] >>> 3), unknownFields.values[i]);
      }
    }

  }
}
