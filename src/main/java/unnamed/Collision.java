package unnamed;

/**
 * Another name of Tools, kept for its callers.
 */
public final class Collision extends Tools
{
}
