/*
 * Runs one compression per Task on its own thread. Frames grabbed from the source MP4 are
 * converted to YUV420J, re-encoded as H.264 at the mode's fixed quantizer, and muxed with copied
 * audio tracks into a temporary file. That file is renamed over the output only when the run was
 * not cancelled; otherwise it is deleted. All Listener callbacks are posted to the main looper.
 * The listener and the cancel flag are volatile, so the UI thread can change them while the worker
 * reads them.
 */
package com.common;

import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.aac.AACUtils;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.RateControl;
import org.jcodec.codecs.h264.io.model.SliceType;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * 解码 H.264 MP4, 按模式的量化参数重新编码, 保留音轨; 写临时文件, 完成后替换输出
 */
public class VideoCompressor {

    //各模式的量化参数, 越大文件越小
    private static final int[] QP = { 40, 34, 28 };

    public interface Listener {
        void onStart();

        void onProgress(float progress);

        void onSuccess();

        void onFailure();

        void onCancel();
    }

    /**
     * mode counts from 1, so mode 2 picks QP[1], which is 34. A mode outside 1 to 3 throws
     * ArrayIndexOutOfBoundsException before any thread starts. The listener is set before the
     * thread starts, so onStart reaches it.
     */
    public static Task compress(int mode, String path, String outputName, Listener listener) {
        Task task = new Task(QP[mode - 1], new File(path), new File(outputName));
        task.setListener(listener);
        new Thread(task).start();
        return task;
    }

    public static class Task implements Runnable {

        /**
         * Bound to the main looper, so every callback runs on the UI thread whichever thread posts
         * it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int qp;
        private final File source;
        private final File output;
        private volatile Listener listener;
        /**
         * Checked before each frame and again after the frame loop. Setting it stops the loop at
         * the next frame but does not interrupt a frame already being encoded.
         */
        private volatile boolean cancelled;

        Task(int qp, File source, File output) {
            this.qp = qp;
            this.source = source;
            this.output = output;
        }

        /**
         * Only raises the flag, whatever mayInterruptIfRunning is. The worker finishes its current
         * frame and then stops.
         */
        public void cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * The listener is read when the callback is delivered, not when it is posted, so after
         * setListener(null) queued callbacks reach nobody.
         */
        private void post(Consumer<Listener> call) {
            handler.post(() -> {
                Listener current = listener;
                if (current != null) {
                    call.accept(current);
                }
            });
        }

        @Override
        public void run() {
            post(Listener::onStart);
            // The temporary file sits beside the output; for example, clip.mp4 is written first as
            // clip.mp4.tmp.
            File temp = new File(output.getPath() + ".tmp");
            try {
                transcode(temp);
                // Success needs both no cancel and a working rename. If renameTo returns false,
                // control falls through to cleanup and onFailure.
                if (!cancelled && temp.renameTo(output)) {
                    post(Listener::onSuccess);
                    return;
                }
            } catch (Exception e) {
                // The exception is logged and swallowed, and control falls through to the same
                // cleanup a cancel uses.
                Logger.log("VideoCompressor", source + ": " + e);
            }
            temp.delete();
            // The flag alone decides the callback, so a cancelled run reports onCancel even if an
            // exception ended it.
            post(cancelled ? Listener::onCancel : Listener::onFailure);
        }

        private void transcode(File temp) throws Exception {
            // The source is opened twice so the frame grabber and the audio demuxer each have
            // their own channel position. Try-with-resources closes all three channels, on failure
            // and on cancel as well.
            try (SeekableByteChannel in = NIOUtils.readableChannel(source);
                 SeekableByteChannel audioIn = NIOUtils.readableChannel(source);
                 SeekableByteChannel out = NIOUtils.writableChannel(temp)) {
                FrameGrab grab = FrameGrab.createFrameGrab(in);
                DemuxerTrackMeta videoMeta = grab.getVideoTrack().getMeta();
                // Used only for the progress ratio. If the metadata reports 0 frames, the float
                // division gives Infinity instead of throwing.
                int total = videoMeta.getTotalFrames();
                MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
                MuxerTrack video = muxer.addVideoTrack(Codec.H264, videoMeta.getVideoCodecMeta());
                H264Encoder encoder = new H264Encoder(fixedRate());
                ByteBuffer buffer = null;
                Picture yuv = null;
                Transform transform = null;
                PictureWithMetadata frame;
                for (int done = 1; !cancelled && (frame = grab.getNativeFrameWithMetadata()) != null; done++) {
                    Picture picture = frame.getPicture().cropped();
                    // The YUV picture, buffer and colour transform are built from the first frame
                    // and reused, which assumes every later frame has the same size and colour
                    // space.
                    if (yuv == null) {
                        yuv = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.YUV420J);
                        buffer = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));
                        transform = ColorUtil.getTransform(picture.getColor(), yuv.getColor());
                    }
                    transform.transform(picture, yuv);
                    // Resets the reused buffer so each encode writes from position 0.
                    buffer.clear();
                    VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(yuv, buffer);
                    // The grabber gives times in seconds; they become milliseconds on a timescale
                    // of 1000, so 0.04 s becomes 40. The frame number is done - 1, so it counts
                    // from 0.
                    video.addFrame(Packet.createPacket(encoded.getData(), (long) (frame.getTimestamp() * 1000), 1000,
                            (long) (frame.getDuration() * 1000), done - 1,
                            encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                    // done counts from 1, so the last of 12 frames gives 100 * 12 / 12 = 100. The
                    // value is copied into a final local so the lambda can capture it.
                    final float progress = 100f * done / total;
                    post(listener -> listener.onProgress(progress));
                }
                // Returning here skips muxer.finish, leaving an unfinished temporary file that run
                // then deletes.
                if (cancelled) {
                    return;
                }
                // Every audio track in the source is copied. All video frames are added before any
                // audio.
                for (DemuxerTrack track : MP4Demuxer.createMP4Demuxer(audioIn).getAudioTracks()) {
                    copyAudio(track, muxer);
                }
                muxer.finish();
            }
        }

        /**
         * Gives the same quantizer for every picture, with no delta, and ignores the bit counts,
         * so the file size depends only on qp and not on a target bitrate.
         */
        private RateControl fixedRate() {
            return new RateControl() {
                @Override
                public int startPicture(Size size, int maxSize, SliceType sliceType) {
                    return qp;
                }

                @Override
                public int initialQpDelta() {
                    return 0;
                }

                @Override
                public int accept(int bits) {
                    return 0;
                }
            };
        }

        //复用器从 ADTS 头取 AAC 格式, MP4 里的帧没有, 补上
        private static void copyAudio(DemuxerTrack track, MP4Muxer muxer) throws IOException {
            DemuxerTrackMeta meta = track.getMeta();
            MuxerTrack audio = muxer.addAudioTrack(meta.getCodec(), meta.getAudioCodecMeta());
            Packet packet;
            while ((packet = track.nextFrame()) != null) {
                if (meta.getCodec() == Codec.AAC) {
                    ByteBuffer data = packet.getData();
                    // Reserves seven extra bytes for an ADTS header without CRC; for example, a
                    // 300-byte frame becomes 307 bytes.
                    ByteBuffer adts = ByteBuffer.allocate(data.remaining() + 7);
                    ADTSParser.write(AACUtils.streamInfoToADTS(meta.getCodecPrivate(), true, 1, data.remaining()), adts);
                    adts.put(data);
                    // flip sets the limit to the bytes written and rewinds, so the packet is read
                    // from the header onward.
                    adts.flip();
                    // Builds a new packet from the old one with the header-prefixed data swapped
                    // in.
                    packet = Packet.createPacketWithData(packet, adts);
                }
                audio.addFrame(packet);
            }
        }
    }
}
