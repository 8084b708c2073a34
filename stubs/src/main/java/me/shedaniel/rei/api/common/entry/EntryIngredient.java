// Stand-in for REI's EntryIngredient (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;
import java.util.Collection;

/** The alternatives one slot of a display shows. */
public class EntryIngredient extends ArrayList<EntryStack<?>> {
    public EntryIngredient(Collection<? extends EntryStack<?>> stacks) {
        super(stacks);
    }
}
