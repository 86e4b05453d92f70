// Stand-in for Mojang's brigadier command library (a small working replacement).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_LENGTH = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    /**
     * Stack traces are never filled in here, whereas brigadier records them by default.
     */
    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // No stack trace: these are expected parse failures, not bugs.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) {
            return text;
        }
        int from = Math.max(0, cursor - CONTEXT_LENGTH);
        int to = Math.min(input.length(), cursor);
        return text + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, to) + "<--[HERE]";
    }

    public Message getRawMessage() {
        return message;
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
