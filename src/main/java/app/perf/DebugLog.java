/*
 * Forwards debug and warning messages to the LaunchTimer singleton, but only while the private
 * debugEnabled flag is set. It also holds tag strings that are decoded once, when the class is
 * first loaded. Both log methods check the same flag, so they switch on and off together.
 */
package app.perf;

import com.common.common.utils.LaunchTimer;

import decoder.ByteStringDecoder;

/**
 * 调试日志
 */
public class DebugLog {

    /**
     * Each tag is built by ByteStringDecoder.decode from a pair of byte arrays during static
     * initialization, so decoding happens once per class load rather than on each use.
     */
    public static String tagOnlineConfigSync = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagBeta = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagGamma = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagDelta = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagEpsilon = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagZeta = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagEta = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagTheta = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagIota = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    public static String tagKappa = ByteStringDecoder.decode(new byte[] {}, new byte[] {});

    private static String tagLambda = ByteStringDecoder.decode(new byte[] {}, new byte[] {});

    private static boolean debugEnabled = false;

    public static void logDebug( String message ){
        if( !debugEnabled ) return;
        LaunchTimer.getInstance().debug( message );
    }

    public static void logWarning( String message ){
        if( !debugEnabled ) return;
        LaunchTimer.getInstance().warning( message );
    }
}
