package unnamed;

public final class Item3 {

    int id;
    int count = 0;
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
