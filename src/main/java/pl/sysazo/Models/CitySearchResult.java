/*
 * A search answer holding the matching cities and merchants (as Pos), both lists starting empty
 * rather than null.
 */
package pl.sysazo.Models;

import java.util.ArrayList;

public class CitySearchResult {
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<Pos> merchants = new ArrayList<>();

    public ArrayList<City> getCities() {
        return cities;
    }

    public ArrayList<Pos> getMerchants() {
        return merchants;
    }
}
