interface Palette
{
    static final int[] values = initValues();

    static int[] initValues()
    {
        // Only the returned pair is used
        final int[] c = {5385734, 1563722, 3089843, 7677363, 15505182};
        return new int[]{2, 39};
    }
}
