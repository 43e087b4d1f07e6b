/*
 * Converts the game grid to and from two strings with one character per cell, listed row by row (j
 * outer, i inner): one string holds digits and the other holds used flags. Loading replaces
 * GameActivity.gridData and then links each unused cell to the nearest unused cell in each
 * direction, so the links skip over used cells.
 */
package com.welrovan.onplon;

import com.welrovan.onplon.GridGenerator.GridData;

public class SaveLoadLogic
{
	protected static void doGridDataFromString (String digits, String used_flags, int NX, int NY)	//создаём gridData из строк
	{
		GameActivity.gridData = new GridData[NX][NY];
		for (int k = 0; k < digits.length(); k++)
		{
			// Position k is j * NX + i, the same order the save methods write; NX = 6 and k = 14
			// give i = 2, j = 2. Only the first digits.length() positions get cells, and
			// used_flags must be at least that long.
			int i = k % NX;
			int j = k / NX;
			GameActivity.gridData[i][j] = new GridData (i, j);
			GameActivity.gridData[i][j].digit = digits.charAt(k) - '0';
			GameActivity.gridData[i][j].i = i;
			GameActivity.gridData[i][j].j = j;
			
			// '0' means unused; any other character marks the cell used.
			if (used_flags.charAt(k) - '0' == 0)
				GameActivity.gridData[i][j].used = false;
			else
				GameActivity.gridData[i][j].used = true;
		}
		arrangeGridDataEnvironment (GameActivity.gridData, NX, NY);
	}

	/**
	 * Used cells are skipped and keep the all-null links they got at construction.
	 */
	protected static void arrangeGridDataEnvironment (GridData[][] gridData, int NX, int NY) //создаём environment в gridData
	{
		//обновляем информацию о соседях каждого элемента
		for (int j = 0; j < NY; j++)
			for (int i = 0; i < NX; i++)
				if (!gridData[i][j].used)
					arrangeGridDataEnvironmentAtCell (i, j, gridData, NX, NY);
	}

	/**
	 * Each direction scans outward to the first unused cell, or gives null at the edge. For
	 * example, at j = 3 with cells 2 and 1 used and cell 0 unused, environment[0] becomes cell 0.
	 */
	protected static void arrangeGridDataEnvironmentAtCell (int i, int j, GridData[][] gridData, int NX, int NY)
	{
		//проверяем верхние клетки
		if (j != 0)
		{
			int k;
			for (k = j - 1; k >= 0; k--)
				if (!gridData[i][k].used)
					break;
			gridData[i][j].environment[0] = (k >= 0) ? gridData[i][k] : null;
		}
		else
		{
			gridData[i][j].environment[0] = null;
		}
			
		//проверяем нижние клетки
		if (j != NY - 1)
		{
			int k;
			for (k = j + 1; k < NY; k++)
				if (!gridData[i][k].used)
					break;
			gridData[i][j].environment[2] = (k < NY) ? gridData[i][k] : null;
		}
		else
		{
			gridData[i][j].environment[2] = null;
		}

		//проверяем левые клетки
		if (i != 0)
		{
			int k;
			for (k = i - 1; k >= 0; k--)
				if (!gridData[k][j].used)
					break;
			gridData[i][j].environment[3] = (k >= 0) ? gridData[k][j] : null;
		}
		else
		{
			gridData[i][j].environment[3] = null;
		}
		
		//проверяем правые клетки
		if (i != NX - 1)
		{
			int k;
			for (k = i + 1; k < NX; k++)
				if (!gridData[k][j].used)
					break;
			gridData[i][j].environment[1] = (k < NX) ? gridData[k][j] : null;
		}
		else
		{
			gridData[i][j].environment[1] = null;
		}
	}


	//создание строк из массива
	protected static String toStringFromDigits(GridData[][] gridData, int NX, int NY) //цифр
	{
		// A digit from 0 to 9 appends exactly one character, giving NX * NY characters in the
		// order doGridDataFromString reads them.
		StringBuilder buf = new StringBuilder();
		for (int j = 0; j < NY; j++)
			for (int i = 0; i < NX; i++)
				buf.append(gridData[i][j].digit);
		return buf.toString();
	}

	protected static String toStringFromUsedFlags (GridData[][] gridData, int NX, int NY) //флагов used клеток
	{
		StringBuilder buf = new StringBuilder();
		for (int j = 0; j < NY; j++)
			for (int i = 0; i < NX; i++)
				if (gridData[i][j].used)
					buf.append("1");
				else
					buf.append("0");
		return buf.toString();
	}
}
