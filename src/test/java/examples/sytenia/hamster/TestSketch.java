package examples.sytenia.hamster;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The example sketch without a window: the test calls what Processing would, the methods that
 * the runtime's Binder registers.
 */
public class TestSketch extends Example12_SketchHandFollower {

    public void callPre() {
        handleMethods("pre");
    }

    public void callDispose() {
        handleMethods("dispose");
    }

    /**
     * Keeps what is printed to System.out from now on, still printing it.
     */
    public static StringBuffer captureOutput() {
        StringBuffer output = new StringBuffer();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                output.append((char) b);
            }
        }, true));
        return output;
    }
}
