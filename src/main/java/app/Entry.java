package app;

/**
 * One entry of a Descriptor (app.descriptor.Descriptor.getEntries()).
 */
public interface Entry {
}
