/*
 * Tests Sequences. A sequence built from an Iterable can be read again, while one built from an
 * Iterator can be read once and then throws IllegalStateException. generateSequence runs until its
 * function returns null and is empty for a null seed, filter keeps matching elements, and single
 * accepts exactly one element.
 */
package sequences;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class SequencesTest {
    private static final List<Integer> ONE_TWO_THREE = Arrays.asList(1, 2, 3);

    @Test
    public void fromIterableCanBeReadTwice() {
        Sequence s = Sequences.fromIterable(() -> ONE_TWO_THREE.iterator());
        assertEquals(ONE_TWO_THREE, Sequences.toList(s));
        assertEquals(ONE_TWO_THREE, Sequences.toList(s));
    }

    @Test
    public void fromIteratorCanBeReadOnce() {
        Sequence s = Sequences.fromIterator(ONE_TWO_THREE.iterator());
        assertEquals(ONE_TWO_THREE, Sequences.toList(s));
        assertThrows(IllegalStateException.class, () -> Sequences.toList(s));
    }

    @Test
    public void generateSequenceStopsOnNullAndFilterKeepsMatches() {
        Sequence s = Sequences.generateSequence(1, v -> (Integer) v < 6 ? (Integer) v + 1 : null);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), Sequences.toList(s));
        // Filtering s reads it a second time: from 1 to 6, it keeps 2, 4 and 6.
        assertEquals(Arrays.asList(2, 4, 6), Sequences.toList(Sequences.filter(s, v -> (Integer) v % 2 == 0)));
        assertEquals(Collections.emptyList(), Sequences.toList(Sequences.generateSequence(null, v -> v)));
    }

    @Test
    public void singleNeedsExactlyOneElement() {
        assertEquals("a", Sequences.single(Sequences.fromIterable(() -> Arrays.asList("a").iterator())));
        // An empty sequence gives NoSuchElementException, and two elements give
        // IllegalArgumentException.
        assertThrows(NoSuchElementException.class, () -> Sequences.single(EmptySequence.INSTANCE));
        assertThrows(IllegalArgumentException.class,
                () -> Sequences.single(Sequences.fromIterable(() -> Arrays.asList("a", "b").iterator())));
    }
}
