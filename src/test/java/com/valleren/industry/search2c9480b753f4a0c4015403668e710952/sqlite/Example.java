/*
 * Runs a demo on an in-memory SQLite database: it creates the history, city and search tables from
 * the SQL constants, seeds the cities and prints the hot ones. For each command-line argument it
 * saves the keyword, prints the matching cities and adds a history row. At the end it prints the
 * saved keywords, the history rows for the first argument and the row counts, then clears both
 * tables and counts again. The database exists only while conn is open, so every step has to run
 * in this order within one run.
 */
package com.valleren.industry.search2c9480b753f4a0c4015403668e710952.sqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Example {
	/**
	 * 打印结果集中的每一行,没有行时打印none
	 */
	private static void print(ResultSet rs) throws SQLException {
		// The column count is read once from the metadata so each row prints every column joined
		// by " | ", e.g. a two-column row a,b prints "  a | b".
		int columns = rs.getMetaData().getColumnCount();
		// Stays false only when next() never succeeds, which triggers the "none found" line.
		boolean found = false;
		while (rs.next()) {
			StringBuilder line = new StringBuilder("  ");
			for (int i = 1; i <= columns; i++) {
				line.append(i > 1 ? " | " : "").append(rs.getString(i));
			}
			System.out.println(line);
			found = true;
		}
		if (!found) {
			System.out.println("  none found");
		}
	}

	private static int count(Statement st, String table) throws SQLException {
		// The table name is concatenated into the SQL, so callers pass only fixed names; COUNT(*)
		// always yields one row, so a single next() is enough.
		ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * 建表、导入城市,再按每个参数查城市、保存搜索关键字和历史记录
	 */
	public static void main(String[] args) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:sqlite::memory:");
		Statement st = conn.createStatement();
		st.execute(SQL.CREATE_HISTORY_TABLE);
		st.execute(SQL.CREATE_CITY_TABLE);
		st.execute(SQL.CREATE_SEARCH_TABLE);
		// Cities must be inserted before the hot-city and city queries, or they print "none
		// found".
		st.executeUpdate(SQL.INSERT_CITY);
		System.out.println("hot cities:");
		print(st.executeQuery(SQL.SELECT_HOTCITY));

		PreparedStatement saveSearch = conn.prepareStatement("INSERT INTO search(keyword) VALUES(?)");
		PreparedStatement saveHistory = conn.prepareStatement("INSERT INTO history(id,title) VALUES(?,?)");
		PreparedStatement selectCity = conn.prepareStatement(SQL.SELECT_CITY);
		for (int i = 0; i < args.length; i++) {
			saveSearch.setString(1, args[i]);
			saveSearch.executeUpdate();
			System.out.println("cities for " + args[i] + ":");
			// Wrapping the argument in % makes both parameters substring patterns, e.g. 江苏 becomes
			// %江苏%.
			selectCity.setString(1, "%" + args[i] + "%");
			selectCity.setString(2, "%" + args[i] + "%");
			print(selectCity.executeQuery());
			// The history id is the argument's 1-based position, e.g. the third argument gets "3".
			saveHistory.setString(1, String.valueOf(i + 1));
			saveHistory.setString(2, args[i]);
			saveHistory.executeUpdate();
		}

		System.out.println("search keywords:");
		print(st.executeQuery(SQL.SELECT_SEARCH));
		// Guard needed because args[0] throws when no arguments are given.
		if (args.length > 0) {
			PreparedStatement byTitle = conn.prepareStatement(SQL.SELECT_HISTORY_BYID);
			byTitle.setString(1, args[0]);
			System.out.println("history titled " + args[0] + ":");
			print(byTitle.executeQuery());
		}
		System.out.println("history count: " + count(st, "history"));
		st.executeUpdate(SQL.DELETE_SEARCH);
		st.executeUpdate(SQL.DELETE_HISTORY);
		System.out.println("after clearing: search " + count(st, "search") + ", history " + count(st, "history"));
		conn.close();
	}
}
