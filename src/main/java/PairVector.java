/*
 * A flat Vector of alternating strings: addPair appends the key and then the value, storing a null
 * value as "". Keys therefore sit at even indexes and values at odd ones.
 */
import java.util.Vector;

final class PairVector extends Vector
{
    final void addPair(String key, String value)
    {
        super.addElement(key);
        if(value == null)
        {
            super.addElement("");
        }
        else
        {
            super.addElement(value);
        }
    }

    final void addIntPair(String key, int value)
    {
        addPair(key, String.valueOf(value));
    }

    final void addLongPair(String key, long value)
    {
        addPair(key, String.valueOf(value));
    }

    PairVector()
    {
    }
}
