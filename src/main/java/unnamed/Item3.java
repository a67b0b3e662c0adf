package unnamed;

public final class Item3 {

    int id;
    int count = 0;
    /** What using it restores: 0 hp, 1 mp, 2 both, by amount; -1 for an item of no use. */
    int kind = -1;
    int amount;
    String name;
    String description;

    /**
     * Construct item with name and description.
     */
    public Item3(int itemType, String itemName, String itemDescription) {
        // The count always starts at 0.
        id = itemType;
        name = itemName;
        description = itemDescription;
    }
}
