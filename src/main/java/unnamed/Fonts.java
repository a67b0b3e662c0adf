package unnamed;

/**
 * Another name of FontHolder, kept for its callers.
 */
public final class Fonts extends FontHolder
{
}
