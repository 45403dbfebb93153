interface Colors {
	int[] LIGHT_GRAY = buildLightGray();
	int[] MID_GRAY = new int[]{178, 178, 178};

	static int[] buildLightGray() {
		int[][] firstPoints = new int[][]{{142, 79}, {119, 129}, {142, 179}, {196, 79}, {169, 226}, {122, 235}, {215, 235}, {196, 179}, {219, 129}, {169, 270}};
		int[][] secondPoints = new int[][]{{115, 179}, {97, 141}, {114, 101}, {194, 102}, {212, 140}, {194, 179}, {155, 218}, {115, 240}, {193, 240}, {243, 124}, {245, 126}};
		int[][] thirdPoints = new int[][]{{110, 240}, {135, 223}, {156, 223}, {135, 266}, {156, 266}};
		return new int[]{247, 247, 247};
	}
}
