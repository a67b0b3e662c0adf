package unnamed;

public final class Item3 {

    int count = 0;
    String name;
    String description;

    /**
     * Construct item with name and description.
     */
    public Item3(int itemType, String itemName, String itemDescription) {
        // itemType is accepted but not stored; the count always starts at 0.
        name = itemName;
        description = itemDescription;
    }
}
