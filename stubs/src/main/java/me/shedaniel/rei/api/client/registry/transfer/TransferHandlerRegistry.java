// Stand-in for REI's TransferHandlerRegistry (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.registry.transfer;

import java.util.ArrayList;
import java.util.List;

/** The transfer handlers of one reload, asked in order. */
public class TransferHandlerRegistry {
    public final List<TransferHandler> handlers = new ArrayList<>();

    public void register(TransferHandler handler) {
        handlers.add(handler);
    }

    /** The result of the first handler that applies, as REI's "+" button uses them. */
    public TransferHandler.Result handle(TransferHandler.Context context) {
        for (TransferHandler handler : handlers) {
            TransferHandler.Result result = handler.handle(context);
            if (result.isApplicable()) return result;
        }
        return TransferHandler.Result.createNotApplicable();
    }
}
