/*
 * Bundles unrelated helpers behind one class that implements several callback interfaces. An int
 * kind is fixed at construction and read only by create: kind 14 builds a map holder and every
 * other kind builds a kt7. Static members supply ready instances of kinds 2 and 3, a lazily made
 * kind 0 instance, and an all-null la5 used as the default session configs. writeTo and readFrom
 * turn la5 values into JSON bytes and back with the same charset. The static factories assemble a
 * ViewModel provider holder and a DataStore whose setup depends on whether a native library loads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

import androidx.camera.core.ImageProcessingUtil;

import com.radaee.comm.RDStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;

public final class SharedHelpers implements x95, c40, JsonLoader, RDStream, fy0, FunctionalBase, vg1 {

    /**
     * Created with kind 0 by ensureInstance, which is the only place in this class that reads or
     * assigns it, always under the class lock.
     */
    public static SharedHelpers instance;
    public static SharedHelpers fallbackInstance;
    /**
     * Ready-made instance of kind 2; create takes its default branch for it, as it does for the
     * kind 3 instance below.
     */
    public static final SharedHelpers DEFAULT_INSTANCE = new SharedHelpers(2);
    /**
     * Default session configs with all five fields null; getDefaultValue returns this same object
     * on every call.
     */
    public static final la5 DEFAULT_SESSION_CONFIGS = new la5(null, null, null, null, null);
    public static final SharedHelpers SECONDARY_INSTANCE = new SharedHelpers(3);

    /**
     * Set once by a constructor and read only by create, where 14 selects the map branch and any
     * other value selects the kt7 branch.
     */
    public final int kind;

    /**
     * Reads the whole {@link InputStream} into memory; the bytes are not kept.
     */
    public SharedHelpers(final InputStream stream) {
        // The stream constructor always fixes kind at 10, so create on such an instance builds a
        // kt7.
        this.kind = 10;
        try {
            Matcher matcher = td6.a;
            // available() only sizes the first buffer; the stream may hold more, and
            // ByteArrayOutputStream grows as bytes are written.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(stream.available());
            byte[] buffer = new byte[1024];
            while (true) {
                // Reads at most 1024 bytes per call until -1 marks the end of the stream. Only the
                // count actually read is copied, so a final read of 300 bytes appends 300 bytes,
                // not 1024.
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                baos.write(buffer, 0, read);
            }
            int length = baos.toByteArray().length;
        } catch (OutOfMemoryError | IOException e) {
        }
    }

    public static ObjectHolder createViewModelProvider(final vg6 owner,
            final sg6 defaultFactory) {
        final gy0 defaultCreationExtras;
        // An owner that is a jo2 supplies its own creation extras; any other owner gets the shared
        // ey0.b.
        if (owner instanceof jo2) {
            defaultCreationExtras = ((jo2) owner).getDefaultViewModelCreationExtras();
        } else {
            defaultCreationExtras = ey0.b;
        }
        ug6 viewModelStore = owner.getViewModelStore();
        // The StaffImage ties together the owner's store, the factory and the extras; callers read
        // it back from holder.a.
        StaffImage creator = new StaffImage(viewModelStore, defaultFactory, defaultCreationExtras);
        ObjectHolder holder = new ObjectHolder();
        holder.a = creator;
        return holder;
    }

    public static o11 createDataStore(
            x95 file,
            cf4 serializer,
            zt0 scope,
            pg2 produceFile

    ) {
        xi1 corruptionHandler = xi1.a;

        // The native library decides the second vv1 argument. When it loads, that argument is an
        // l11 bound to the scope; when loading fails with UnsatisfiedLinkError or
        // SecurityException, it is tv1.b.
        boolean usePagerLibrary = true;
        try {
            System.loadLibrary("datastore_shared_counter");
        } catch (UnsatisfiedLinkError e) {
            usePagerLibrary = false;
        } catch (SecurityException e) {
            usePagerLibrary = false;
        }

        // Apart from that argument, both branches build the same o11 from the same file and
        // produceFile, a fresh zd0 wrapping xi1.a, the serializer and the scope.
        if (!usePagerLibrary) {
            return new o11(
                    new vv1(file, tv1.b, produceFile),
                    ol0.a(new zd0(corruptionHandler, null, 3)),
                    serializer,
                    scope);
        }

        return new o11(
                new vv1(
                        file,
                        new l11(scope, 2),
                        produceFile),
                ol0.a(new zd0(corruptionHandler, null, 3)),
                serializer,
                scope);
    }

    public static void ensureInstance() {
        // The null check and the assignment share the class lock, so two threads calling at once
        // cannot both create an instance.
        synchronized (SharedHelpers.class) {
            if (instance == null) {
                instance = new SharedHelpers(0);
            }
        }
    }

    // Converts a postview image to a Bitmap.
    public Object toBitmap(Object arg) throws Exception {
        // arg must be a bs, where c is the image format, a the source image and f the rotation in
        // degrees. Any other type fails with ClassCastException before the try.
        bs in = (bs) arg;
        // Stays null unless the YUV path allocates it, which is how the finally block knows
        // whether there is a buffer to close.
        z35 rgbConvertedBuffer = null;
        Bitmap rgbBitmap;
        int format = in.c;
        try {
            Object source = in.a;
            int rotationDegrees = in.f;
            if (format == ImageFormat.YUV_420_888) {
                xu2 image = (xu2) source;
                int outputWidth = image.getWidth();
                int outputHeight = image.getHeight();
                // Check if width and height need to be swapped after rotation.
                if (rotationDegrees % 180 != 0) {
                    // For 90 or 270 degrees, a 640x480 image yields a 480x640 output; for 0 or 180
                    // the sizes stay as they are, because 180 % 180 is 0.
                    outputWidth = image.getHeight();
                    outputHeight = image.getWidth();
                }
                // The RGB buffer takes the output size after any swap, so its shape follows the
                // rotated picture.
                rgbConvertedBuffer = new z35(gi7.a(
                        outputWidth,
                        outputHeight,
                        1,
                        2
                ));
                // The direct scratch buffer is sized from the unrotated image at 4 bytes per
                // pixel, so 640x480 takes 1,228,800 bytes; rotation does not change that pixel
                // count.
                yt2 yuvImageCopy = ImageProcessingUtil.d(
                        image,
                        rgbConvertedBuffer,
                        ByteBuffer.allocateDirect(
                                image.getWidth() * image.getHeight() * 4),
                        rotationDegrees,
                        false
                );
                // The YUV source is closed as soon as conversion returns and before the null
                // check, so it is released even when conversion yields nothing.
                image.close();
                if (yuvImageCopy == null) {
                    throw new fu2(
                            "Can't covert YUV to RGB",
                            null
                    );
                }
                // The intermediate copy is closed once the Bitmap has been built from it.
                rgbBitmap = ji7.b(yuvImageCopy);
                yuvImageCopy.close();

            } else if (format == ImageFormat.JPEG || format == ImageFormat.JPEG_R) {
                xu2 image = (xu2) source;
                // JPEG and JPEG_R images become a Bitmap first. The source is then closed at once,
                // and the rotation is applied afterwards through a Matrix with filtering on.
                Bitmap bitmap = ji7.b(image);
                image.close();
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationDegrees);
                rgbBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                // Other formats fail here. IllegalArgumentException is not caught below, so it
                // reaches the caller unchanged while the finally block still runs.
                throw new IllegalArgumentException("Invalid postview image format : " + format);
            }
        } catch (UnsupportedOperationException e) {
            // Rethrow as a conversion failure.
            throw new fu2("Can't convert " + (format == ImageFormat.YUV_420_888 ? "YUV" : "JPEG") + " to bitmap",
                    e);
        } finally {
            // Runs on success and on every failure. On the JPEG path, and for failures before
            // allocation, the buffer is still null and nothing is closed.
            if (rgbConvertedBuffer != null) {
                rgbConvertedBuffer.close();
            }
        }
        return rgbBitmap;
    }

    @Override
    public Object getDefaultValue() {
        return DEFAULT_SESSION_CONFIGS;
    }

    @Override
    public void writeTo(Object arg, s20 output) throws IOException {
        byte[] bytes;

        // arg must be an la5; w33.d turns it into JSON text using la5's own serializer.
        la5 src = (la5) arg;

        w33 json = w33.d;

        String text = json.b(la5.Companion.serializer(), src);

        // This charset must match the one readFrom decodes with, or stored configs will not read
        // back.
        bytes = text.getBytes(fg0.a);

        // output.b must be a FileOutputStream; the bytes go out in one write, and the stream is
        // not closed here.
        FileOutputStream outputStream = (FileOutputStream) output.b;

        outputStream.write(bytes);
    }

    @Override
    public Object readFrom(FileInputStream input) throws xv0 {
        String contents = null;
        try {
            w33 json = w33.d;
            // All bytes are read first and then decoded with the same charset that writeTo encodes
            // with.
            byte[] data = l37.b(input);

            contents = new String(data, fg0.a);

            cp2 module = json.b;
            return (la5) json.a(la5.Companion.serializer(), contents);

        } catch (Exception e) {
            // Any failure while reading, decoding, parsing or casting surfaces as xv0, with the
            // original exception as its cause.
            throw new xv0(
                    "Cannot parse session configs",
                    e
            );
        }
    }

    @Override
    public byte[] copyFrom(byte[] src, int offset, int length) {
        // Copies indices offset through offset+length-1 into a new array, so offset 2 and length 3
        // copy src[2], src[3] and src[4]. A range running past the end of src is padded with
        // zeros, and an offset below 0 or beyond src.length throws ArrayIndexOutOfBoundsException.
        // A negative length throws IllegalArgumentException, and a length of 0 gives an empty
        // array.
        byte[] buffer = Arrays.copyOfRange(src, offset, length + offset);
        return buffer;
    }


    public void registerAdapters(fj1 manager) {
        // Each of the 200 calls pairs a class with the value of another class's static field a,
        // and the manager receives them in the order listed.
        manager.a(mx7.class, aj7.a);
        manager.a(e48.class, js7.a);
        manager.a(ox7.class, dj7.a);
        manager.a(ux7.class, ij7.a);
        manager.a(qx7.class, gj7.a);
        manager.a(sx7.class, kj7.a);
        manager.a(ru7.class, ef7.a);
        manager.a(y73.class, bf7.a);
        manager.a(jw7.class, th7.a);
        manager.a(h38.class, br7.a);
        manager.a(pu7.class, ye7.a);
        manager.a(e95.class, ve7.a);
        manager.a(m08.class, kn7.a);
        manager.a(g58.class, zg7.a);
        manager.a(aw7.class, ih7.a);
        manager.a(tv7.class, wg7.a);
        manager.a(q08.class, mn7.a);
        manager.a(e38.class, wq7.a);
        manager.a(f38.class, xq7.a);
        manager.a(d38.class, uq7.a);
        manager.a(jy7.class, gk7.a);
        manager.a(b58.class, xc7.a);
        manager.a(my7.class, jk7.a);
        manager.a(h18.class, eo7.a);
        manager.a(n18.class, lo7.a);
        manager.a(l18.class, jo7.a);
        manager.a(j18.class, go7.a);
        manager.a(d28.class, mp7.a);
        manager.a(e28.class, op7.a);
        manager.a(g28.class, sp7.a);
        manager.a(f28.class, qp7.a);
        manager.a(ay7.class, dk7.a);
        manager.a(h28.class, up7.a);
        manager.a(j28.class, wp7.a);
        manager.a(k28.class, yp7.a);
        manager.a(l28.class, aq7.a);
        manager.a(v28.class, gq7.a);
        manager.a(t28.class, iq7.a);
        manager.a(b28.class, xo7.a);
        manager.a(qw7.class, ii7.a);
        manager.a(z18.class, ip7.a);
        manager.a(x18.class, zo7.a);
        manager.a(a28.class, kp7.a);
        manager.a(g38.class, zq7.a);
        manager.a(n48.class, vs7.a);
        manager.a(tt7.class, od7.a);
        manager.a(pt7.class, fd7.a);
        manager.a(nt7.class, cd7.a);
        manager.a(rt7.class, ld7.a);
        manager.a(wt7.class, ud7.a);
        manager.a(vt7.class, rd7.a);
        manager.a(yt7.class, xd7.a);
        manager.a(au7.class, ae7.a);
        manager.a(cu7.class, de7.a);
        manager.a(eu7.class, ge7.a);
        manager.a(gu7.class, je7.a);
        manager.a(c77.class, mc7.a);
        manager.a(j77.class, sc7.a);
        manager.a(g77.class, pc7.a);
        manager.a(id6.class, ci7.a);
        manager.a(tu7.class, hf7.a);
        manager.a(p17.class, p77.a);
        manager.a(o17.class, t77.a);
        manager.a(pv7.class, qg7.a);
        manager.a(w17.class, w77.a);
        manager.a(s17.class, z77.a);
        manager.a(a47.class, n97.a);
        manager.a(z37.class, o97.a);
        manager.a(n27.class, d87.a);
        manager.a(h27.class, i87.a);
        manager.a(z47.class, ma7.a);
        manager.a(t47.class, pa7.a);
        manager.a(l57.class, ya7.a);
        manager.a(i57.class, bb7.a);
        manager.a(ol0.class, gc7.a);
        manager.a(v67.class, jc7.a);
        manager.a(r57.class, eb7.a);
        manager.a(o57.class, hb7.a);
        manager.a(x57.class, kb7.a);
        manager.a(u57.class, nb7.a);
        manager.a(v48.class, mr7.a);
        manager.a(o48.class, kf7.a);
        manager.a(s48.class, ak7.a);
        manager.a(r48.class, xj7.a);
        manager.a(p48.class, ch7.a);
        manager.a(u48.class, fr7.a);
        manager.a(t48.class, dr7.a);
        manager.a(w48.class, or7.a);
        manager.a(q48.class, wh7.a);
        manager.a(z48.class, zs7.a);
        manager.a(y48.class, at7.a);
        manager.a(x48.class, xs7.a);
        manager.a(k38.class, rr7.a);
        manager.a(lw7.class, zh7.a);
        manager.a(sw7.class, li7.a);
        manager.a(et7.class, zc7.a);
        manager.a(bw7.class, lh7.a);
        manager.a(ow7.class, fi7.a);
        manager.a(rv7.class, tg7.a);
        manager.a(xu7.class, qf7.a);
        manager.a(kr5.class, tf7.a);
        manager.a(vu7.class, nf7.a);
        manager.a(av7.class, wf7.a);
        manager.a(yx7.class, uj7.a);
        manager.a(wx7.class, rj7.a);
        manager.a(i17.class, n77.a);
        manager.a(i48.class, ps7.a);
        manager.a(l48.class, ts7.a);
        manager.a(k48.class, rs7.a);
        manager.a(ct7.class, vc7.a);
        manager.a(mu7.class, se7.a);
        manager.a(ku7.class, pe7.a);
        manager.a(iu7.class, me7.a);
        manager.a(f08.class, cn7.a);
        manager.a(j08.class, hn7.a);
        manager.a(i08.class, fn7.a);
        manager.a(t37.class, d97.a);
        manager.a(p37.class, h97.a);
        manager.a(s08.class, pn7.a);
        manager.a(z08.class, wn7.a);
        manager.a(u08.class, rn7.a);
        manager.a(w08.class, tn7.a);
        manager.a(i47.class, s97.a);
        manager.a(e47.class, x97.a);
        manager.a(s38.class, zr7.a);
        manager.a(q38.class, yr7.a);
        manager.a(f48.class, ls7.a);
        manager.a(h48.class, ns7.a);
        manager.a(p18.class, no7.a);
        manager.a(v18.class, vo7.a);
        manager.a(r18.class, qo7.a);
        manager.a(t18.class, to7.a);
        manager.a(fw7.class, qh7.a);
        manager.a(f57.class, sa7.a);
        manager.a(c57.class, va7.a);
        manager.a(dw7.class, nh7.a);
        manager.a(vv7.class, fh7.a);
        manager.a(b18.class, yn7.a);
        manager.a(f18.class, do7.a);
        manager.a(d18.class, ao7.a);
        manager.a(s47.class, aa7.a);
        manager.a(m47.class, ba7.a);
        manager.a(nz7.class, zl7.a);
        manager.a(pz7.class, cm7.a);
        manager.a(rz7.class, em7.a);
        manager.a(a37.class, s87.a);
        manager.a(z27.class, v87.a);
        manager.a(fz7.class, ql7.a);
        manager.a(iz7.class, tl7.a);
        manager.a(jz7.class, wl7.a);
        manager.a(w27.class, j87.a);
        manager.a(t27.class, m87.a);
        manager.a(tz7.class, hm7.a);
        manager.a(vz7.class, jm7.a);
        manager.a(xz7.class, lm7.a);
        manager.a(zz7.class, tm7.a);
        manager.a(l37.class, y87.a);
        manager.a(h37.class, z87.a);
        manager.a(n38.class, tr7.a);
        manager.a(m38.class, vr7.a);
        manager.a(uw7.class, oi7.a);
        manager.a(yw7.class, ui7.a);
        manager.a(ww7.class, ri7.a);
        manager.a(ax7.class, xi7.a);
        manager.a(x28.class, kq7.a);
        manager.a(y28.class, mq7.a);
        manager.a(h67.class, wb7.a);
        manager.a(g67.class, yb7.a);
        manager.a(u38.class, bs7.a);
        manager.a(m28.class, cq7.a);
        manager.a(n28.class, eq7.a);
        manager.a(d67.class, qb7.a);
        manager.a(a67.class, tb7.a);
        manager.a(o38.class, xr7.a);
        manager.a(dz7.class, pk7.a);
        manager.a(cz7.class, nl7.a);
        manager.a(xy7.class, el7.a);
        manager.a(uy7.class, bl7.a);
        manager.a(zy7.class, hl7.a);
        manager.a(az7.class, kl7.a);
        manager.a(sy7.class, yk7.a);
        manager.a(oy7.class, mk7.a);
        manager.a(ry7.class, vk7.a);
        manager.a(qy7.class, sk7.a);
        manager.a(d08.class, ym7.a);
        manager.a(gv7.class, fg7.a);
        manager.a(a08.class, vm7.a);
        manager.a(e08.class, an7.a);
        manager.a(ev7.class, cg7.a);
        manager.a(lv7.class, ig7.a);
        manager.a(i38.class, pr7.a);
        manager.a(a38.class, oq7.a);
        manager.a(b48.class, hs7.a);
        manager.a(c38.class, sq7.a);
        manager.a(b38.class, qq7.a);
        manager.a(w38.class, ds7.a);
        manager.a(q67.class, bc7.a);
        manager.a(k67.class, dc7.a);
        manager.a(y38.class, fs7.a);
        manager.a(cv7.class, zf7.a);
    }

    @Override
    public e58 then(Object arg) {
        // A non-null argument that is not a Void fails the cast; otherwise the argument is ignored
        // and the result is built from Boolean.TRUE.
        Void ignored = (Void) arg;
        return gv7.d(Boolean.TRUE);
    }

    @Override
    public ug1 selectModule(Context context, String moduleId, tg1 versions) {
        ug1 selection = new ug1();
        // The value from h is kept in a. When it is nonzero, c becomes -1 and g is never asked, so
        // b keeps its initial value.
        if ((selection.a = versions.h(context, moduleId)) != 0) {
            selection.c = -1;
            return selection;
        }
        // Only when a is 0 is g asked, with true, and a nonzero result sets c to 1; for example, h
        // giving 0 and g giving 5 leave a 0, b 5 and c 1. When both are 0, c keeps the value it
        // had when the ug1 was created.
        if ((selection.b = versions.g(context, moduleId, true)) != 0) {
            selection.c = 1;
        }
        return selection;
    }

    @Override
    public Object create(nr3 container) {
        switch (this.kind) {
            case 14: {
                // Kind 14 collects every jw4 bound in the container and returns an ObjectHolder
                // whose a is a HashMap filled from each entry's a under the key ez0.class; an
                // empty set leaves the map empty.
                Set set = container.f(cr4.a(jw4.class));
                ObjectHolder holder = new ObjectHolder();
                holder.a = new HashMap<>();
                for (jw4 entry : (Set<jw4>) set) {
                    HashMap map = (HashMap) holder.a;
                    map.put(ez0.class, entry.a);
                }
                return holder;
            }
            default:
                // Every kind other than 14, including the 0, 2, 3 and 10 used in this class,
                // builds a kt7 from the container's iu3.
                return new kt7((iu3) container.get(iu3.class));
        }
    }

    public SharedHelpers(int kind) {
        // There is no range check: any value is accepted, and only 14 changes what create does.
        this.kind = kind;
    }
}
