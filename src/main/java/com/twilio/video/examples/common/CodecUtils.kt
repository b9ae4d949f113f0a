/*
 * Reports whether H.264 is available through both the hardware encoder factory and the hardware
 * decoder factory. It returns true only when each factory lists a codec named h264.
 */
package com.twilio.video.examples.common

import kotlin.text.equals
import tvi.webrtc.HardwareVideoDecoderFactory
import tvi.webrtc.HardwareVideoEncoderFactory

class CodecUtils {
    companion object {
        @JvmStatic
        @Suppress("RedundantSamConstructor")
        fun isH264Supported(): Boolean {
            // The factory is built with null as its first argument, and only its codec list is
            // consulted.
            val isH264HardwareEncoderSupported = HardwareVideoEncoderFactory(
                null,
                true,
                true
            )
                .supportedCodecs
                .any {
                    // The name comparison ignores case, so "H264" also matches.
                    it.name.equals("h264", ignoreCase = true)
                }
            val isH264HardwareDecoderSupported = HardwareVideoDecoderFactory(
                null,
            )
                .supportedCodecs
                .any {
                    it.name.equals("h264", ignoreCase = true)
                }
            // Encoding alone is not enough; decoding is required too.
            return isH264HardwareEncoderSupported && isH264HardwareDecoderSupported
        }
    }
}
