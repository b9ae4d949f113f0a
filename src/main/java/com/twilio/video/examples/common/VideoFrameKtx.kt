/*
 * Converts a video frame into a Bitmap. It first gets an I420 buffer, then repacks it into an NV21
 * YuvImage, compresses that to JPEG at quality 100, decodes the bytes and rotates the result.
 * i420ToYuvImage chooses between a stride-aware row copy and a whole-plane copy through copyPlane
 * followed by V/U interleaving.
 */
package com.twilio.video.examples.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import tvi.webrtc.VideoFrame
import tvi.webrtc.YuvConverter

/**
 * Converts a [VideoFrame] to a [Bitmap]
 */
@Suppress("DEPRECATION")
fun VideoFrame.toBitmap(): Bitmap? {
    // Texture buffers live on the GPU and need YuvConverter to read them back; other buffers
    // convert themselves with toI420.
    val i420Buffer =
        (if (buffer is VideoFrame.TextureBuffer) {
            YuvConverter().let { yuvConverter ->
                yuvConverter.convert(buffer as VideoFrame.TextureBuffer).also {
                    // Each call uses a fresh converter, released right after its single
                    // conversion.
                    yuvConverter.release()
                }
            }
        } else buffer.toI420())
    val image = i420ToYuvImage(i420Buffer!!, buffer.width, buffer.height)
    // The image holds its own copy of the planes, so the converted buffer is released here.
    i420Buffer.release()
    val outputStream = ByteArrayOutputStream()
    image.compressToJpeg(
        Rect(0, 0, image.width, image.height),
        100, outputStream,
    )
    val byteArray = outputStream.toByteArray()
    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        try {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(byteArray)))
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    } else {
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    val matrix = Matrix()
    // Rotating after decoding makes the output upright; a 640x480 frame with rotation 90 becomes
    // 480x640.
    matrix.postRotate(rotation.toFloat())
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * @param i420Buffer contains the I420 frame
 * @param width the number of pixels wide the image is
 * @param height the number of pixels height the image is
 * @return the frame as an NV21 YuvImage
 */
private fun i420ToYuvImage(
    i420Buffer: VideoFrame.I420Buffer,
    width: Int,
    height: Int,
): YuvImage {
    val data = arrayOf(i420Buffer.dataY, i420Buffer.dataU, i420Buffer.dataV)
    val strides = intArrayOf(
        i420Buffer.strideY,
        i420Buffer.strideU,
        i420Buffer.strideV,
    )
    // Padded rows, for example width 640 with strideY 704, take the row-by-row path, which skips
    // the padding.
    if (strides[0] != width || strides[1] != width / 2 || strides[2] != width / 2) {
        return fastI420ToYuvImage(data, strides, width, height)
    }

    // With tight strides the size is w*h*3/2; for 640x480 that is 307200+76800+76800=460800 bytes.
    val dst = ByteArray(
        strides[0] * height + strides[1] * height / 2 + strides[2] * height / 2,
    )

    val ySizeTemp = width * height
    val ySize: Int = width * height
    val uSize: Int = width / 2 * height / 2
    val vSize: Int = width / 2 * height / 2

    // Wrapping dst at offset 0 copies the Y plane straight into the front of the output.
    val ySizeBuffer = ByteBuffer.wrap(dst, 0, ySize)
    data[0].also { copyPlane(it, ySizeBuffer) }

    val vSizeBuffer = ByteBuffer.wrap(ByteArray(vSize), 0, vSize)
    data[2].also { copyPlane(it, vSizeBuffer) }

    // Interleave V then U after the Y plane (NV21 layout)
    for (i in 0 until height / 2) {
        // Chroma row i fills width bytes after the Y plane, with V at even offsets; for width 640,
        // i=1, j=3, dst[307200+640+6] takes V sample 323.
        for (j in 0 until (width / 2)) {
            dst[(ySizeTemp + (width * i) + (j * 2)).toInt()] =
                vSizeBuffer.array()[((width * i) / 2 + j)]
        }
    }

    val uSizeBuffer = ByteBuffer.wrap(ByteArray(uSize), 0, uSize)
    data[1].also { copyPlane(it, uSizeBuffer) }

    // U samples fill the odd offsets, right after each V sample.
    for (i in 0 until height / 2) {
        for (j in 0 until width / 2) {
            dst[(ySizeTemp + (width * i) + (j * 2) + 1).toInt()] =
                uSizeBuffer.array()[(width * i) / 2 + j]
        }
    }

    return YuvImage(dst, ImageFormat.NV21, width, height, null)
}

private fun fastI420ToYuvImage(
    yuvPlanes: Array<ByteBuffer>,
    yuvStrides: IntArray,
    width: Int,
    height: Int,
): YuvImage {
    val dst = ByteArray(3 * width * height / 2)

    var target = 0

    for (y in 0 until height) {
        for (x in 0 until width) {
            // Each row starts at y*stride, so bytes past width in a padded row are never copied.
            dst[target++] = yuvPlanes[0].get(x + y * yuvStrides[0])
        }
    }

    for (y in 0 until height / 2) {
        for (x in 0 until width / 2) {
            // V comes before U in every pair, matching the NV21 layout.
            dst[target++] = yuvPlanes[2].get(x + y * yuvStrides[2])
            dst[target++] = yuvPlanes[1].get(x + y * yuvStrides[1])
        }
    }

    return YuvImage(dst, ImageFormat.NV21, width, height, null)
}

private fun copyPlane(src: ByteBuffer, dst: ByteBuffer) {
    (src as Buffer).position(0).limit(src.capacity())
    // put copies all of src's remaining bytes and needs room for them in dst; the source is reset
    // first so earlier reads don't shorten the copy.
    dst.put(src)
    (dst as Buffer).position(0).limit(dst.capacity())
}
