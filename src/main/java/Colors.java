/**
 * Shared gray color tables: one built by Tables.buildLightGray, one of three equal 178 components.
 */
interface Colors {
	int[] LIGHT_GRAY = Tables.buildLightGray();
	int[] MID_GRAY = new int[]{178, 178, 178};

}
