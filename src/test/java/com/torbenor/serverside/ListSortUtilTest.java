package com.torbenor.serverside;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListSortUtilTest {

	public static class Item {
		private final int showPosition;

		Item(int showPosition) {
			this.showPosition = showPosition;
		}

		public int getShowPosition() {
			return showPosition;
		}
	}

	private static List<Integer> sorted(String order) {
		List<Item> list = new ArrayList<Item>(Arrays.asList(new Item(3), new Item(1), new Item(2)));
		new ListSortUtil<Item>().sort(list, "showPosition", order);
		List<Integer> positions = new ArrayList<Integer>();
		for (Item item : list) {
			positions.add(item.getShowPosition());
		}
		return positions;
	}

	@Test
	public void sortsByTheNamedPropertyInEitherOrder() {
		assertEquals(Arrays.asList(1, 2, 3), sorted("asc"));
		assertEquals(Arrays.asList(3, 2, 1), sorted("desc"));
	}
}
