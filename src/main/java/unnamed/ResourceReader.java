package unnamed;

/**
 * Another name of Tools, kept for its callers.
 */
public final class ResourceReader extends Tools
{
}
