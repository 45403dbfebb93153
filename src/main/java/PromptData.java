/** A server prompt shown as an option dialog: its message text. */
final class PromptData {
    String message;
}
