/*
 * Builds an NX by NY grid filled with digits so that cells are placed in consecutive pairs whose
 * digits are equal or sum to 10. Generate allocates the cells, links each to its four neighbours
 * through GridData.environment, and runs getDigits, which walks the grid placing a first digit and
 * then its partner. While walking, setDigit splices filled cells out of the neighbour links so the
 * links lead past them. countBoundCells and unusedBoundCells measure empty regions so that a
 * partner cell is turned down when an empty region would be left with an odd number of cells. The
 * grid and its size sit in static fields shared by every method here.
 */
package com.welrovan.onplon;

import android.util.Log;

import java.util.Random;

public class GridGenerator
{
	private static final String TAG = "Onplon: GridGenerator";

	/**
	 * Indexed [i][j] with i along x; Generate replaces it on every call and returns this same
	 * array.
	 */
	private static GridData gridData[][];	//массив кленей
	/**
	 * NX and NY are set by Generate and read by every helper, so the helpers only work after
	 * Generate has assigned them.
	 */
	protected static int NX;							//кол-во кленей по x
	protected static int NY;							//кол-во кленей по y

	/**
	 * nx and ny must be at least 5, since the start cell is drawn with nextInt(NX - 4), and nx * ny
	 * must be even, since the grid is filled in pairs. Each call overwrites the static NX, NY and
	 * gridData.
	 */
	protected static GridData[][] Generate(int nx, int ny)
	{
		NX = nx;
		NY = ny;
		gridData = new GridData[NX][NY];
		for (int i = 0; i < NX; i++)
			for (int j = 0; j < NY; j++)
				gridData[i][j] = new GridData(i, j);

		// Links each cell to its immediate neighbours so getDigits can follow and splice those
		// links.
		initGridDataArrayEnvironment (gridData, NX, NY);
		getDigits();
		// Relinks from scratch, because setDigit rewired links around filled cells during
		// getDigits; the caller receives plain immediate-neighbour links.
		initGridDataArrayEnvironment (gridData, NX, NY);
		return gridData;
	}

	/**
	 * Each pass of the k loop places one digit: even k places a fresh random digit from 1 to 9,
	 * and odd k places pair_digit next to it. N = NX * NY must therefore be even for every cell to
	 * be paired. A failed attempt lowers k so that a step is retried: k-- retries the same step,
	 * and k -= 2 removes the pair's first digit and redoes the whole pair.
	 */
	private static void getDigits() //генерация последовательности
	{
		Log.d(TAG, "method getDigits()");


		int i, j, k, dir, anti_dir, dir_count, i_old, j_old, N;
		int dir_pr[] = new int[4];
		boolean flag_search;
		int pair_digit;

		anti_dir = -1;
		N = NX * NY;
		flag_search = false;
		dir_count = 4;

		Random rand = new Random();

		// Keeps the start at least two cells from every edge; NX = 9 gives nextInt(5) + 2, so i is
		// from 2 to 6.
		i = rand.nextInt(NX - 4) + 2; 							//координата по i
		j = rand.nextInt(NY - 4) + 2;								//координата по j
		setDigit (i, j, rand.nextInt(9) + 1);		//устанавливаем случайное число в gridData[i][j]
		// pair_digit is the digit the next odd step writes, e.g. 3 gives 3 or 7.
		if (rand.nextInt(2) == 0)
			pair_digit = gridData[i][j].digit;
		else
			pair_digit = 10 - gridData[i][j].digit;

		for (k = 1; k < N; k++)
		{
			i_old = i;
			j_old = j;

			// anti_dir holds a direction just rejected from this same cell. The stored dir_pr is
			// reused with only that entry cleared, because the position was restored to the cell
			// it was computed for.
			if (anti_dir == -1)
			{
				// dir_pr[d] is the step count to the nearest empty cell in direction d, 0 when
				// blocked. dir_count counts the nonzero entries.
				dir_count = getDirectionsProbability (i, j, dir_pr);
			}
			else
			{
				dir_pr[anti_dir] = 0;
				dir_count--;
				anti_dir = -1;
			}

			if (dir_count != 0)
			{
				// Partner steps, and the first step after a diagonal search, pick directions
				// weighted by distance, so far jumps are favoured; other even steps pick uniformly
				// among the open directions.
				if ((k % 2 == 1) || flag_search)
				{
					dir = getDirection(dir_pr, true);
					flag_search = false;
				}
				else
				{
					dir = getDirection(dir_pr, false);
				}

				// Moving by dir_pr[dir] jumps over the run of filled cells to the first empty one:
				// 0 lowers j, 1 raises i, 2 raises j and 3 lowers i.
				switch (dir)
				{
				case 0:
				{
					j -= dir_pr[0];
					break;
				}
				case 1:
				{
					i += dir_pr[1];
					break;
				}
				case 2:
				{
					j += dir_pr[2];
					break;
				}
				case 3:
				{
					i -= dir_pr[3];
					break;
				}
				}
			}
			else
			{
				// When there is no empty cell in line before a first digit, the walk shifts one
				// cell diagonally, wrapping at the edges, and retries the same k from there. For
				// example, (NX-1, 3) goes to (0, 4).
				if (k % 2 == 0)
				{
					i = (i + 1) % NX;
					j = (j + 1) % NY;
					flag_search = true;
					k--;
					continue;
				}
				else
				{
					// When the walk is stuck before a partner, the pair's first digit is cleared
					// at the current cell. For example, k = 5 drops to 3, and the loop's k++
					// brings it to 4, the even step that places a new first digit.
					setDigit (i_old, j_old, 0);
					k -= 2;
					continue;
				}
			}

			if (k % 2 == 0)
			{
				setDigit (i, j, rand.nextInt(9) + 1);
				if (rand.nextInt(2) == 0)
					pair_digit = gridData[i][j].digit;
				else
						pair_digit = 10 - gridData[i][j].digit;
			}
			else
			{
				// The target's empty region, target included, is counted through the links and
				// then unmarked. An even count such as 4 would leave 3 cells after filling, which
				// cannot be paired, so the move is undone and this direction is barred.
				int size_count;
				size_count = countBoundCells (gridData[i][j]);	//счётчик связанных клеток
				unusedBoundCells (gridData[i][j]);
				if (size_count % 2 == 0)
				{
					k--;
					anti_dir = dir;
					i = i_old;
					j = j_old;
				}
				else
				{
					// After the partner is placed, the region of the first empty, unmarked
					// neighbour is measured; an odd size there cannot be paired, so the digit is
					// removed and the direction rejected. m reaching 4 means no such neighbour
					// exists.
					setDigit (i, j, pair_digit);
					for (int m = 0; ; m++)
					{
						if ((m >= 4) || ((gridData[i][j].environment[m] != null)
								&& (!gridData[i][j].environment[m].used)))
						{
							if (m < 4)
							{
								size_count = countBoundCells (gridData[i][j].environment[m]);	//счётчик связанных клеток
								unusedBoundCells (gridData[i][j].environment[m]);
								if (size_count % 2 == 1)
								{
									setDigit (i, j, 0);
									k--;
									anti_dir = dir;
									i = i_old;
									j = j_old;
								}
							}
							break;
						}
					}
				}
			}
		}
		// Clears the used flags so that the returned grid carries only digits.
		for (i = 0; i < NX; i++)
			for (j = 0; j < NY; j++)
				gridData[i][j].used = false;
	}

	/**
	 * A nonzero digit splices the cell out of its row and column, like removal from a doubly
	 * linked list: the left neighbour's right link skips to the right neighbour, and so on. Zero
	 * points the linked neighbours back at the cell, using the cell's own environment entries,
	 * which a nonzero write leaves unchanged.
	 */
	private static void setDigit (int i, int j, int digit)
	{
		//вписываем в gridData цифру
		gridData[i][j].digit = digit;

		//обновляем информацию о соседях
		if (digit != 0)
		{
			gridData[i][j].used = true;
			if (gridData[i][j].environment[3] != null)
				gridData[i][j].environment[3].environment[1] = gridData[i][j].environment[1];
			if (gridData[i][j].environment[1] != null)
				gridData[i][j].environment[1].environment[3] = gridData[i][j].environment[3];
			if (gridData[i][j].environment[0] != null)
				gridData[i][j].environment[0].environment[2] = gridData[i][j].environment[2];
			if (gridData[i][j].environment[2] != null)
				gridData[i][j].environment[2].environment[0] = gridData[i][j].environment[0];
		}
		else
		{
			gridData[i][j].used = false;

			if (gridData[i][j].environment[3] != null)
				gridData[i][j].environment[3].environment[1] = gridData[i][j];
			if (gridData[i][j].environment[1] != null)
				gridData[i][j].environment[1].environment[3] = gridData[i][j];
			if (gridData[i][j].environment[0] != null)
				gridData[i][j].environment[0].environment[2] = gridData[i][j];
			if (gridData[i][j].environment[2] != null)
				gridData[i][j].environment[2].environment[0] = gridData[i][j];
		}
	}

	/**
	 * Depth-first count of this cell and every unmarked cell reachable through environment links.
	 * Filled cells are not entered while they stay marked used. The marks are left set for
	 * unusedBoundCells to clear.
	 */
	private static int countBoundCells (GridData grData) //рекурсивный перебор для объединения блоков
	{
		int N = 1;
		grData.used = true;
		for (int i = 0; i < 4; i++)
			if ((grData.environment[i] != null) && (!grData.environment[i].used))
				N += countBoundCells (grData.environment[i]);
		return N;
	}

	/**
	 * Undoes the marks of countBoundCells by walking marked neighbours whose digit is 0, so filled
	 * cells keep used set to true; the start cell is cleared whatever its digit.
	 */
	private static void unusedBoundCells (GridData grData)
	{
		grData.used = false;
		for (int i = 0; i < 4; i++)
			if ( (grData.environment[i] != null) && (grData.environment[i].used) )
				if (grData.environment[i].digit == 0)
					unusedBoundCells(grData.environment[i]);
	}

	/**
	 * At least one entry must be nonzero, or nextInt receives 0 and throws. ind lists the open
	 * directions and s_dir_pr holds their running sums. For example, dir_pr {2,0,1,3} gives ind
	 * {0,2,3} and sums {2,3,6}, and a draw of 4 falls in the third band, returning direction 3.
	 */
	private static int getDirection (int dir_pr[], boolean weighted)
	{
		int ind[] = new int[4];
		int s_dir_pr[] = new int[4];
		int k = -1;
		Random rand = new Random();
		int s = 0, i;

		for (i = 0; i < 4; i++)
		{
			if (dir_pr[i] != 0)
			{
				k++;
				ind[k] = i;
				s += dir_pr[i];
				s_dir_pr[k] = s;
			}
		}
		if (weighted)
		{
			s = rand.nextInt(s);
			for (i = 0; i <= k; i++)
				if (s < s_dir_pr[i])
					break;
		}
		else
		{
			i = rand.nextInt(k + 1);
		}
		return ind[i];
	}

	private static int getDirectionsProbability (int i, int j, int dir_pr[])	//возвращает число доступных направлений
	{
		int N = 0;

		for (int k = 0; k < 4; k++)
		{
			dir_pr[k] = getDirectionProbability (i, j, k);
			if (dir_pr[k] != 0)
				N++;
		}
		return N;
	}

	/**
	 * Counts the run of filled cells starting next to this cell. A run reaching the edge means
	 * there is no empty cell that way and yields 0; otherwise the run plus one is the distance to
	 * the first empty cell. For example, direction 3 at i = 2, with cell 1 filled and cell 0
	 * empty, gives 2.
	 */
	private static int getDirectionProbability(int i, int j, int dir)
	{
		int pr = 0;

		switch (dir)
		{
		case 0:
		{
			if (j > 0)
			{
				for (int k = j - 1; (k >= 0) && (gridData[i][k].digit != 0); k--)
					pr++;
				if (pr == j)
					pr = 0;
				else
					pr++;
			}
			break;
		}
		case 1:
		{
			if (i < NX - 1)
			{
				for (int k = i + 1; (k < NX) && (gridData[k][j].digit != 0); k++)
					pr++;
				if (pr == NX - i - 1)
					pr = 0;
				else
					pr++;
			}
			break;
		}
		case 2:
		{
			if (j < NY - 1)
			{
				for (int k = j + 1; (k < NY) && (gridData[i][k].digit != 0); k++)
					pr++;
				if (pr == NY - j - 1)
					pr = 0;
				else
					pr++;
			}
			break;
		}
		case 3:
		{
			if (i > 0)
			{
				for (int k = i - 1; (k >= 0) && (gridData[k][j].digit != 0); k--)
					pr++;
				if (pr == i)
					pr = 0;
				else
					pr++;
			}
			break;
		}
		}
		return pr;
	}

	/**
	 * Index 0 links to j - 1, 1 to i + 1, 2 to j + 1 and 3 to i - 1, with null off the grid.
	 * Corners, edges and interior are set apart so no index leaves the array; NX and NY must each
	 * be at least 2.
	 */
	protected static void initGridDataArrayEnvironment (GridData gridData[][], int NX, int NY)
	{
		//четыре угла
		gridData[0][0].environment[0] = null;
		gridData[0][0].environment[1] = gridData[1][0];
		gridData[0][0].environment[2] = gridData[0][1];
		gridData[0][0].environment[3] = null;
		gridData[NX - 1][0].environment[0] = null;
		gridData[NX - 1][0].environment[1] = null;
		gridData[NX - 1][0].environment[2] = gridData[NX - 1][1];
		gridData[NX - 1][0].environment[3] = gridData[NX - 2][0];
		gridData[0][NY - 1].environment[0] = gridData[0][NY - 2];
		gridData[0][NY - 1].environment[1] = gridData[1][NY - 1];
		gridData[0][NY - 1].environment[2] = null;
		gridData[0][NY - 1].environment[3] = null;
		gridData[NX - 1][NY - 1].environment[0] = gridData[NX - 1][NY - 2];
		gridData[NX - 1][NY - 1].environment[1] = null;
		gridData[NX - 1][NY - 1].environment[2] = null;
		gridData[NX - 1][NY - 1].environment[3] = gridData[NX - 2][NY - 1];

		//верхняя и нижняя грани
		for (int i = 1; i < NX - 1; i++)
		{
			gridData[i][0].environment[0] = null;
			gridData[i][0].environment[1] = gridData[i + 1][0];
			gridData[i][0].environment[2] = gridData[i][1];
			gridData[i][0].environment[3] = gridData[i - 1][0];
			gridData[i][NY - 1].environment[0] = gridData[i][NY - 2];
			gridData[i][NY - 1].environment[1] = gridData[i + 1][NY - 1];
			gridData[i][NY - 1].environment[2] = null;
			gridData[i][NY - 1].environment[3] = gridData[i - 1][NY - 1];
		}

		//левая и правая грани
		for (int j = 1; j < NY - 1; j++)
		{
			gridData[0][j].environment[0] = gridData[0][j - 1];
			gridData[0][j].environment[1] = gridData[1][j];
			gridData[0][j].environment[2] = gridData[0][j + 1];
			gridData[0][j].environment[3] = null;
			gridData[NX - 1][j].environment[0] = gridData[NX - 1][j - 1];
			gridData[NX - 1][j].environment[1] = null;
			gridData[NX - 1][j].environment[2] = gridData[NX - 1][j + 1];
			gridData[NX - 1][j].environment[3] = gridData[NX - 2][j];
		}

		//всё остальное
		for (int i = 1; i < NX - 1; i++)
			for (int j = 1; j < NY - 1; j++)
			{
				gridData[i][j].environment[0] = gridData[i][j - 1];
				gridData[i][j].environment[1] = gridData[i + 1][j];
				gridData[i][j].environment[2] = gridData[i][j + 1];
				gridData[i][j].environment[3] = gridData[i - 1][j];
			}
	}

	public static class GridData
	{
		/**
		 * Indexed as in initGridDataArrayEnvironment; during generation an entry can point past
		 * filled cells to the nearest empty one.
		 */
		GridData[] environment; //клетки, окружающие данную
		int digit; //цифра, записанная в данную клень
		boolean used; // клетка содержит цифру или временно помечена
		int i;
		int j;

		public GridData(int i, int j)
		{
			this.environment = new GridData[4];
			this.digit = 0;
			this.i = i;
			this.j = j;
			this.used = false;
		}
	}
}
