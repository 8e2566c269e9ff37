/*
 * Checks the app's user and market storage under Robolectric. A user record is written twice for
 * the same id and type, and a city list with its markets is saved through MarketHelper. Both are
 * read back, along with the market each user has selected.
 */
package com.aldemex.ibp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.login.dao.UserDao;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The DAOs over sh_ibp.db as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() {
        // Utils holds the application that the DAOs and MarketHelper use, so it is set before each
        // test; Utils.getApp() reads it back.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userIsKeptAndUpdatedInPlace() {
        UserDao dao = new UserDao(Utils.getApp());
        UserModel user = new UserModel();
        user.setType(1);
        user.setUserId("u1");
        user.setAccount("13800000000");
        user.setUserName("张三");
        dao.insertOrUpdate(user);

        user.setUserName("李四");
        // Same user id and type as the first write, so this updates the stored row instead of
        // adding one, as the count of 1 below shows.
        dao.insertOrUpdate(user);

        UserModel read = dao.queryByUserId("u1", 1);
        assertEquals("13800000000", read.getAccount());
        assertEquals("李四", read.getUserName());
        assertEquals(1, dao.queryAll().size());
        // The same id with type 2 finds nothing, so lookups are keyed on both id and type.
        assertNull(dao.queryByUserId("u1", 2));
    }

    @Test
    public void marketsAndTheSelectedMarketAreKept() {
        CityProjectListModel list = new CityProjectListModel();
        list.addCityProjectModel(city("c1", "上海", "S", market("m1", "一号园区", 31.2, 121.4), market("m2", "二号园区", 31.3, 121.5)));
        // A city with no markets.
        list.addCityProjectModel(city("c2", "北京", "B"));
        MarketHelper.saveCityProjectList(list);

        assertEquals(2, MarketHelper.getMarketCount());
        List<CityProjectModel> cities = MarketHelper.getCityAndProjectList();
        // Only the city with markets comes back, though two were saved.
        assertEquals(1, cities.size());
        // The second market was built without a city id; it reads back with its city's id, c1.
        assertEquals("c1", cities.get(0).getMarketList().get(1).getCityId());

        assertNull(MarketHelper.getSelectMarketInfo("u1"));
        MarketHelper.saveMarketInfo("u1", MarketHelper.getMarketInfoByMarketId("m1"));
        // A second choice for the same user replaces the first.
        MarketHelper.saveMarketInfo("u1", MarketHelper.getMarketInfoByMarketId("m2"));
        MarketModel selected = MarketHelper.getSelectMarketInfo("u1");
        assertEquals("二号园区", selected.getMarketName());
        assertEquals(121.5, selected.getLongitude(), 1e-9);
        // A user who never chose has no selection, so the choice is kept per user.
        assertNull(MarketHelper.getSelectMarketInfo("u2"));
    }

    private static CityProjectModel city(String id, String name, String letter, MarketModel... markets) {
        CityProjectModel city = new CityProjectModel();
        city.setCityId(id);
        city.setCityName(name);
        city.setFirstLetter(letter);
        city.setMarketList(new ArrayList<>(Arrays.asList(markets)));
        return city;
    }

    private static MarketModel market(String id, String name, double lat, double lng) {
        MarketModel market = new MarketModel();
        market.setMarketId(id);
        market.setMarketName(name);
        market.setLatitude(lat);
        market.setLongitude(lng);
        return market;
    }
}
