/**
 * A look the server hands out (opcode 2700): palette, form and bubble,
 * one byte each, and puts on a hero (opcode 2712). The three parts make the
 * hero's look word (HeroUnit.setParam 8: bits 0-3 palette, 4-7 form,
 * 8-11 bubble).
 */
final class CharacterStyle {
    static byte[] parts = new byte[3];

    static void apply(HeroUnit hero) {
        if (hero == null) {
            return;
        }
        hero.setParam(8, (parts[0] & 15) | (parts[1] & 15) << 4 | (parts[2] & 15) << 8);
    }
}
