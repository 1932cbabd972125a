/*
 * Groups four untyped public values into one object with no behaviour.
 */
package ml.jadss.jadproxyjoin.utils;

public class Pack {

    public Object pack1, pack2, pack3, pack4;

}
