/**
 * Prints convertMathMLToGIF's result for three arguments, the second as int.
 */
public class MathToGif {
    public static void main(String[] a) throws Exception {
        System.out.println(com.tallezo.mathdoc.util.WmiMathTools.convertMathMLToGIF(a[0], Integer.parseInt(a[1]), a[2]));
    }
}
