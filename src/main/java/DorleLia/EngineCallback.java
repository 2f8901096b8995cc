package DorleLia;

/**
 * Owner side of an XmlWriter's engine; the engine calls nothing on it.
 */
public interface EngineCallback {
}
