package DorleLia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the part the outside component engines share: settings kept by name and their text
 * method evaluate. "name=value" sets a setting (typed as its current value), "name" alone answers it.
 * Changes made while initializing is false are reported through changed.
 */
abstract class ComponentEngine {
  public boolean initializing = false;
  protected final Object owner;
  private final Map<String, Object> settings = new LinkedHashMap<String, Object>();

  ComponentEngine(Object owner) {
    this.owner = owner;
  }

  protected void put(String name, Object value) {
    settings.put(name, value);

    if (!initializing) {
      changed(name, String.valueOf(value));
    }
  }

  protected void changed(String name, String value) {
  }

  /**
   * Throws 201 for a name that is no setting, 202 for a value of the wrong type.
   */
  public String evaluate(String text) {
    ParamLine line = new ParamLine(text);

    for (Map.Entry<String, Object> setting : settings.entrySet()) {
      if (line.nameEquals(setting.getKey())) {
        Object current = setting.getValue();

        if (line.isValueless()) {
          return String.valueOf(current);
        }

        if (current instanceof Boolean) {
          put(setting.getKey(), line.getBoolean());
        } else if (current instanceof Integer) {
          put(setting.getKey(), line.getInt());
        } else {
          put(setting.getKey(), line.getValue());
        }

        return "";
      }
    }

    throw new EngineException(201, "Unknown setting: " + line.getName());
  }
}
