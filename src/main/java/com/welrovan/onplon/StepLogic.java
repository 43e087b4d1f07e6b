/*
 * Move rules for a board of linked cells, each holding a digit and four neighbour links in
 * opposite pairs 1/3 and 0/2. A first cell is accepted while it is not used. stepIfValid removes a
 * matching pair and isAnyMovement looks for any remaining one, both relying on the
 * GameActivity.N_cells counter.
 */
package com.welrovan.onplon;

public class StepLogic {
	
	protected static boolean preStepIfValid(int x0, int y0, GridGenerator.GridData[][] gridData) {
		return !gridData[x0][y0].used;
	}
	
	
	protected static boolean stepIfValid (int x_s, int y_s, 
			int x_e, int y_e, GridGenerator.GridData[][] gridData, GridGenerator.GridData[] undoGridData) {
		
		boolean stepSucceeded = false;
			for (int i = 0; i < 4; i++) {
				
				// A pair is valid when the end cell is one of the start cell's four links and the
				// two digits are equal or sum to ten, as 4 and 4 or 3 and 7.
				if ( (gridData[x_s][y_s].environment[i] == gridData[x_e][y_e]) 
						&& ( (gridData[x_s][y_s].digit == gridData[x_e][y_e].digit) ||
						(gridData[x_s][y_s].digit == 10 - gridData[x_e][y_e].digit) ) ) {			
					stepSucceeded = true;
					
					//delete both elements
					int x = x_s;
					int y = y_s;
					
					// Runs twice, first for the start cell and then for the end cell, so
					// undoGridData[0] holds the start and [1] the end.
					for (int k = 0; k < 2; k++) {
					
						undoGridData[k] = gridData[x][y];
						
						// Joining the cell's two neighbours on each axis to each other makes the
						// next live cell in that direction the new direct neighbour.
						gridData[x][y].used = true;
						
						//delete pointers
						if (gridData[x][y].environment[3] != null)
							gridData[x][y].environment[3].environment[1] = gridData[x][y].environment[1];
						if (gridData[x][y].environment[1] != null)
							gridData[x][y].environment[1].environment[3] = gridData[x][y].environment[3];
						
						if (gridData[x][y].environment[0] != null)
							gridData[x][y].environment[0].environment[2] = gridData[x][y].environment[2];
						if (gridData[x][y].environment[2] != null)
							gridData[x][y].environment[2].environment[0] = gridData[x][y].environment[0];
						
						x = x_e;
						y = y_e;
						
					}					
					
					GameActivity.N_cells -= 2;

					break;
				}			
				
			}
		
			return (stepSucceeded);

	}	
	
	protected static boolean isAnyMovement(int Nx, int Ny, GridGenerator.GridData[][] gridData) {//существует ли ход в принципе
		
		if (GameActivity.N_cells == 0) return (true); //все клетки убраны - конец игры	
		
		for (int j = 0; j < Ny; j++) {
			// When a cell has no right link, i is set to Nx - 1, so the loop ends and the later
			// cells of that row are skipped.
			for (int i = 0; i < Nx; i++)
				if (!gridData[i][j].used) {
					
					if ( (gridData[i][j].environment[2] != null) &&
						((gridData[i][j].environment[2].digit == gridData[i][j].digit) 
						|| (gridData[i][j].environment[2].digit == 10 - gridData[i][j].digit)  ) )
							return (true);				
				
					//нет соседа справа - переходим к следующей строке
					if (gridData[i][j].environment[1] == null) i = Nx - 1;
					else if ( (gridData[i][j].environment[1].digit == gridData[i][j].digit) 
						|| (gridData[i][j].environment[1].digit == 10 - gridData[i][j].digit) )
								return (true);
					
				}
		}
		
		return (false);

	}

}
