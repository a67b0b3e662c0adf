package unnamed;

/**
 * Item counts are saved and loaded by their place in the hero's list, so that order must stay
 * fixed.
 */
public final class Goods {

    int id;
    int count = 0;
    /** What using it restores: 0 hp, 1 mp, 2 both, by amount; -1 for an item of no use. */
    int kind = -1;
    /**
     * Set together with kind, and only when the item's line has at least four fields.
     */
    int amount;
    String name;
    String description;

    /**
     * An item of the hero's inventory, none of it held yet.
     */
    public Goods(int id, String name, String description) {
        // The count always starts at 0.
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
