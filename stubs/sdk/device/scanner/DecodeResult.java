// Stand-in for the PointMobile class device.scanner.DecodeResult (buffer the service fills with a read).
package device.scanner;

public class DecodeResult {
    public String decodeValue;
}
