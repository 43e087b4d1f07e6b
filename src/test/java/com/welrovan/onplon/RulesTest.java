/*
 * Checks the game rules directly, without any activity: GridGenerator's boards, StepLogic's move
 * and dead-end checks, and SaveLoadLogic's string form of a board. The board helper loads a 4 by 3
 * board into GameActivity's static gridData and sets N_cells, which a valid move lowers, so each
 * test loads its own board before it plays.
 */
package com.welrovan.onplon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welrovan.onplon.GridGenerator.GridData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the game rests on: generation, moves and the saved form of a board. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Loads a 4 x 3 board row by row, as GameActivity's Continue does. */
	private static GridData[][] board(String digits, String used) {
		// Both strings are row-major, so in "3712" the 3 is at (0, 0) and the 2 at (3, 0).
		SaveLoadLogic.doGridDataFromString(digits, used, 4, 3);
		// N_cells is the number of '0' flags: "011011111111" gives 2.
		GameActivity.N_cells = used.replace("1", "").length();
		return GameActivity.gridData;
	}

	@Test
	public void generatorFillsEveryCellWithADigitAtEachSize() {
		for (int[] size : new int[][] {{6, 9}, {7, 10}, {8, 11}}) {
			// The same three sizes the easy, medium and hard games use.
			GridData[][] grid = GridGenerator.Generate(size[0], size[1]);
			assertEquals(size[0], grid.length);
			for (GridData[] column : grid) {
				assertEquals(size[1], column.length);
				for (GridData cell : column) {
					assertTrue(cell.digit >= 1 && cell.digit <= 9);
					assertFalse(cell.used);
				}
			}
			// Each cell's environment array points at its neighbours: index 1 is the cell to the
			// right and index 2 the one below.
			assertSame(grid[1][0], grid[0][0].environment[1]);
			assertSame(grid[0][1], grid[0][0].environment[2]);
		}
	}

	@Test
	public void onlyLinkedEqualOrTenSummingPairsAreRemoved() {
		// Rows are 3 7 1 2, 5 8 3 6 and 6 5 5 4, with every cell free.
		GridData[][] grid = board("3712" + "5836" + "6554", "000000000000");
		GridData[] undo = new GridData[2];
		assertFalse("1 and 2 are linked but neither equal nor sum to 10", StepLogic.stepIfValid(2, 0, 3, 0, grid, undo));
		assertFalse("6 and 4 with the 5s between", StepLogic.stepIfValid(0, 2, 3, 2, grid, undo));
		assertFalse(grid[0][2].used || grid[3][2].used);
		assertTrue("3 and 7", StepLogic.stepIfValid(0, 0, 1, 0, grid, undo));
		assertTrue(grid[0][0].used && grid[1][0].used);
		// The undo array receives the two removed cells in the order they were given.
		assertSame(grid[0][0], undo[0]);
		assertSame(grid[1][0], undo[1]);
		// 12 cells less the pair leaves 10.
		assertEquals(10, GameActivity.N_cells);
		assertTrue("5 and 5", StepLogic.stepIfValid(1, 2, 2, 2, grid, undo));
		assertTrue("6 and 4 once the 5s are gone", StepLogic.stepIfValid(0, 2, 3, 2, grid, undo));
	}

	@Test
	public void anyMovementTellsBoardsWithAPairFromBoardsWithout() {
		// Only (0, 0) and (3, 0) are free: two 5s linked across the removed 1 and 2 between them.
		assertTrue(StepLogic.isAnyMovement(4, 3, board("5125" + "1111" + "1111", "011011111111")));
		// The same layout with 5 and 4, which sum to 9.
		assertFalse(StepLogic.isAnyMovement(4, 3, board("5124" + "1111" + "1111", "011011111111")));
		// Every pair of neighbours here is unequal and sums to less than 10.
		assertFalse(StepLogic.isAnyMovement(4, 3, board("1212" + "3434" + "1212", "000000000000")));
		assertTrue("a cleared board", StepLogic.isAnyMovement(4, 3, board("1212" + "3434" + "1212", "111111111111")));
	}

	/**
	 * Lists the links of each free cell as "i,j", or "-" for none, so two boards can be compared
	 * as strings.
	 */
	private static String links(GridData[][] grid) {
		StringBuilder s = new StringBuilder();
		for (GridData[] column : grid)
			for (GridData cell : column)
				if (!cell.used)
					for (GridData next : cell.environment) s.append(next == null ? "-" : next.i + "," + next.j).append(' ');
		return s.toString();
	}

	@Test
	public void savedStringsGiveBackBoardUsedCellsAndLinks() {
		// Removes the 5s at (1, 2) and (2, 2), then the 6 at (3, 1) with the 4 below it.
		GridData[][] played = board("3712" + "5836" + "6554", "000000000000");
		StepLogic.stepIfValid(1, 2, 2, 2, played, new GridData[2]);
		StepLogic.stepIfValid(3, 1, 3, 2, played, new GridData[2]);
		String digits = SaveLoadLogic.toStringFromDigits(played, 4, 3);
		String used = SaveLoadLogic.toStringFromUsedFlags(played, 4, 3);
		assertEquals("371258366554", digits);
		// Flags are row-major: (3, 1) is index 7, and (1, 2), (2, 2) and (3, 2) are indices 9 to
		// 11.
		assertEquals("000000010111", used);

		GridData[][] loaded = board(digits, used);
		assertEquals(digits, SaveLoadLogic.toStringFromDigits(loaded, 4, 3));
		assertEquals(used, SaveLoadLogic.toStringFromUsedFlags(loaded, 4, 3));
		assertEquals(links(played), links(loaded));
		// Every cell to the right of (0, 2) is removed and it lies in the last row, so it has no
		// right link.
		assertNull(loaded[0][2].environment[1]);
		assertSame(loaded[2][1], loaded[1][1].environment[1]);
	}
}
