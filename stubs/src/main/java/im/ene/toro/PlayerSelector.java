package im.ene.toro;

import androidx.annotation.NonNull;

import im.ene.toro.widget.Container;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Toro's player selector (im.ene.toro.PlayerSelector, Toro 3.6): picks, from the
 * candidates in player order, those that should play.
 */
public interface PlayerSelector {

    @NonNull
    Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items);

    @NonNull
    PlayerSelector reverse();

    /**
     * Plays the first candidate; its reverse plays the last.
     */
    PlayerSelector DEFAULT = new PlayerSelector() {
        @NonNull
        @Override
        public Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items) {
            return items.isEmpty() ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(items.get(0));
        }

        @NonNull
        @Override
        public PlayerSelector reverse() {
            // Each call makes a new reverse selector, while Toro hands back its one shared
            // DEFAULT_REVERSE, so two reverses here are different objects.
            return new PlayerSelector() {
                @NonNull
                @Override
                public Collection<ToroPlayer> select(@NonNull Container container, @NonNull List<ToroPlayer> items) {
                    return items.isEmpty() ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(items.get(items.size() - 1));
                }

                @NonNull
                @Override
                public PlayerSelector reverse() {
                    return DEFAULT;
                }
            };
        }
    };
}
