/*
 * A placed market whose stock starts as five default Items added by the constructor.
 * getMarketItemsForSale returns the live list, so a caller's removals persist. It refills the
 * defaults only when the field is null; an emptied but non-null list stays empty.
 */
package com.lantelix.game.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlacedMarket implements Serializable {
    private String id;
    private double latitude;
    private double longitude;
    private List<Item> marketItemsForSale;

    public PlacedMarket(String id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.marketItemsForSale = new ArrayList<>();
        initializeDefaultGoods();
    }

    /**
     * Each call appends, so it must run only on a fresh empty list; a second call would duplicate
     * all five entries. The last constructor argument is the quantity, e.g. 20 for the wood.
     */
    private void initializeDefaultGoods() {
        marketItemsForSale.add(new Item("potion_health", "Health Potion", "Drink to restore +50 HP.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 5));
        marketItemsForSale.add(new Item("potion_mana", "Mana Potion", "Drink to restore +30 Mana.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 5));
        marketItemsForSale.add(new Item("potion_stamina", "Stamina Potion", "Drink to restore +30 Stamina.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 5));
        marketItemsForSale.add(new Item("res_wood", "Oak Wood", "Basic timber material.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 20));
        marketItemsForSale.add(new Item("res_iron", "Iron Ore", "Heavy iron chunk material.", ItemCategory.RAW_RESOURCE, "Uncommon", 0, 0, 0, 10));
    }

    public String getId() { return id; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public List<Item> getMarketItemsForSale() {
        if (marketItemsForSale == null) {
            marketItemsForSale = new ArrayList<>();
            initializeDefaultGoods();
        }
        return marketItemsForSale;
    }
}
