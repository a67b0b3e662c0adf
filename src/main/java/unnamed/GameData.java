package unnamed;

public final class GameData extends Resources
{
}
