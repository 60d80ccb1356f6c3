/*
 * Pairs a meeting UI command type, wrapped in a CommandInfo, with a payload of any type, as
 * delivered to listeners.
 */
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

/** A meeting UI command: its type and its data. */
public class ConfUICommand<T> {
    private final CommandInfo commandInfo;
    private final T data;

    public ConfUICommand(ZmConfUICmdType type, T data) {
        this.commandInfo = new CommandInfo(type);
        this.data = data;
    }

    public CommandInfo getCommandInfo() {
        return commandInfo;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Joins the type's string form and the data's string form with a space. Null data prints
        // as "null".
        return commandInfo.getType() + " " + data;
    }

    public static class CommandInfo {
        private final ZmConfUICmdType type;

        /**
         * Package-private, so only code in this package builds command infos.
         */
        CommandInfo(ZmConfUICmdType type) {
            this.type = type;
        }

        public ZmConfUICmdType getType() {
            return type;
        }
    }
}
