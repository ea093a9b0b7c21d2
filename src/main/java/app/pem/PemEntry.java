package app.pem;

/**
 * All classes implementing this interface represent entries inside a PEM file.
 */
public interface PemEntry {
}
