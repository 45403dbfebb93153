/**
 * Exposes one shared int table, built once by Tables.initValues.
 */
interface Palette
{
    static final int[] values = Tables.initValues();

}
