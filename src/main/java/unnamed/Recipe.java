package unnamed;

/**
 * A recipe of the hero's: status 0 while locked, 1 once given and 2 once its effect is applied;
 * the effect raises the hero's value of the kind by amount (see Actor.applyRecipe).
 */
public final class Recipe
{
	int id;
	/**
	 * ShopMenu indexes its status labels by this, so it must stay 0 to 2.
	 */
	int status;
	String name;
	String description;
	int kind;
	int amount;

	public Recipe(int id, String name, String description, int kind, int amount)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.kind = kind;
		this.amount = amount;
	}
}
