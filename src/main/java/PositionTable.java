/**
 * Three fixed {x, y} pairs, shared as a constant by implementing classes.
 */
interface PositionTable {

	int[][] positions = {
		{140, 10},
		{18,  75},
		{545, 20}
	};
}
