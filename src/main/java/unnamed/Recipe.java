package unnamed;

public final class Recipe
{
	int id;
	int status;
}
