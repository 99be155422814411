/*
 * Checks the SQL constants with JUnit, each test against a fresh in-memory SQLite database that
 * setUp creates and tearDown closes, so no rows carry over between tests. setUp creates only the
 * three empty tables, which means tests that need cities run INSERT_CITY themselves. The helpers
 * column, findCity and count turn query results into plain values for assertions. Together the
 * tests cover column names and order, the seeded city rows, hot cities, city lookup, and listing
 * and clearing keywords and history.
 */
package com.valleren.industry.search2c9480b753f4a0c4015403668e710952.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLTest {
	private Connection conn;
	private Statement st;

	@Before
	public void setUp() throws SQLException {
		// A new connection to ":memory:" gives each test its own empty database.
		conn = DriverManager.getConnection("jdbc:sqlite::memory:");
		st = conn.createStatement();
		st.execute(SQL.CREATE_HISTORY_TABLE);
		st.execute(SQL.CREATE_CITY_TABLE);
		st.execute(SQL.CREATE_SEARCH_TABLE);
	}

	@After
	public void tearDown() throws SQLException {
		conn.close();
	}

	/**
	 * 读出结果集中一列的所有值
	 */
	private static List<String> column(ResultSet rs, String name) throws SQLException {
		// Values come back in result-set order and the result set is closed; an empty result gives
		// an empty list.
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		rs.close();
		return values;
	}

	/**
	 * 按城市名或省名查出城市名
	 */
	private List<String> findCity(String name) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(SQL.SELECT_CITY);
		// The same value is bound to both parameters unchanged, so callers add any wildcards
		// themselves, as with %江苏%, while a plain 大连 matches exactly one city.
		ps.setString(1, name);
		ps.setString(2, name);
		return column(ps.executeQuery(), "cityname");
	}

	private int count(String table) throws SQLException {
		// COUNT(*) always returns one row, so one next() positions the cursor before reading it.
		ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void createsTables() throws SQLException {
		// Each row lists the table name first and then the expected column names in order;
		// subList(1, length) drops the name before comparing against the metadata of SELECT *,
		// which works even on an empty table.
		String[][] tables = {
				{ "history", "id", "type", "url", "title", "content", "name", "price", "img", "time" },
				{ "city", "cityparent", "cityname", "citycode", "ishot" },
				{ "search", "keyword" } };
		for (String[] table : tables) {
			ResultSetMetaData meta = st.executeQuery("SELECT * FROM " + table[0]).getMetaData();
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.add(meta.getColumnName(i));
			}
			assertEquals(Arrays.asList(table).subList(1, table.length), names);
		}
	}

	@Test
	public void seedsCities() throws SQLException {
		// executeUpdate returns the number of rows inserted, so 360 checks the insert itself, and
		// count then confirms the table holds that many.
		assertEquals(360, st.executeUpdate(SQL.INSERT_CITY));
		assertEquals(360, count("city"));
		ResultSet rs = st.executeQuery("SELECT * FROM city WHERE cityname='大连'");
		assertTrue(rs.next());
		assertEquals("辽宁", rs.getString("cityparent"));
		assertEquals("101070201", rs.getString("citycode"));
		assertEquals(0, rs.getInt("ishot"));
		// Ensures 大连 appears only once.
		assertFalse(rs.next());
		rs = st.executeQuery("SELECT citycode FROM city WHERE cityname='宣城'");
		assertEquals(Arrays.asList("101221401"), column(rs, "citycode"));
	}

	@Test
	public void listsHotCities() throws SQLException {
		st.executeUpdate(SQL.INSERT_CITY);
		ResultSet rs = st.executeQuery(SQL.SELECT_HOTCITY);
		List<String> hot = new ArrayList<String>();
		while (rs.next()) {
			// Every row returned must be flagged hot, and exactly 21 are expected.
			assertEquals(1, rs.getInt("ishot"));
			hot.add(rs.getString("cityname"));
		}
		assertEquals(21, hot.size());
		assertTrue(hot.contains("北京"));
		assertTrue(hot.contains("深圳"));
		assertFalse(hot.contains("大连"));
	}

	@Test
	public void findsCitiesByCityOrProvince() throws SQLException {
		st.executeUpdate(SQL.INSERT_CITY);
		List<String> jiangsu = findCity("%江苏%");
		assertEquals(13, jiangsu.size());
		assertTrue(jiangsu.contains("南京"));
		assertEquals(Arrays.asList("大连"), findCity("大连"));
		// A name with no match yields an empty list rather than an error.
		assertTrue(findCity("伦敦").isEmpty());
	}

	@Test
	public void listsAndClearsSearchKeywords() throws SQLException {
		PreparedStatement ps = conn.prepareStatement("INSERT INTO search(keyword) VALUES(?)");
		for (String keyword : new String[] { "江苏", "大连" }) {
			ps.setString(1, keyword);
			ps.executeUpdate();
		}
		// The expected list is in insertion order, so the query must return keywords in that
		// order.
		assertEquals(Arrays.asList("江苏", "大连"), column(st.executeQuery(SQL.SELECT_SEARCH), "keyword"));
		st.executeUpdate(SQL.DELETE_SEARCH);
		assertEquals(0, count("search"));
	}

	@Test
	public void listsFindsAndClearsHistory() throws SQLException {
		PreparedStatement ps = conn.prepareStatement("INSERT INTO history(id,title) VALUES(?,?)");
		for (String[] row : new String[][] { { "1", "江苏" }, { "2", "大连" } }) {
			ps.setString(1, row[0]);
			ps.setString(2, row[1]);
			ps.executeUpdate();
		}
		assertEquals(Arrays.asList("1", "2"), column(st.executeQuery(SQL.SELECT_HISTORY), "id"));
		ps = conn.prepareStatement(SQL.SELECT_HISTORY_BYID);
		// SELECT_HISTORY_BYID is bound to a title value here: 大连 was stored as the title of the
		// row with id 2.
		ps.setString(1, "大连");
		assertEquals(Arrays.asList("2"), column(ps.executeQuery(), "id"));
		st.executeUpdate(SQL.DELETE_HISTORY);
		assertEquals(0, count("history"));
	}
}
