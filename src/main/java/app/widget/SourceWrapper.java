/*
 * Pairs one delegate object with a long, and kind picks how the two are used. Many methods forward
 * reads, peeks and skips to the delegate and report its positions and lengths minus offset. In
 * kind 0, nodes form a chained bit set: offset holds 64 bits and delegate points to the node for
 * the next 64. Other methods read lines into name/value pairs under a length budget kept in
 * offset, look up entries in arrays held by the delegate, hold back exceptions for a short window,
 * or update a database counter. Each method casts delegate to the type its role needs.
 */
package app.widget;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.internal.ads.a2_2;
import com.google.android.gms.internal.ads.b2_2;
import com.google.android.gms.internal.ads.cl0;
import com.google.android.gms.internal.ads.e71;
import com.google.android.gms.internal.ads.hj;
import com.google.android.gms.internal.ads.p2;
import com.google.android.gms.internal.ads.sr1;
import com.google.android.gms.internal.ads.u2_2;
import com.google.android.gms.internal.ads.w2_2;
import com.google.android.gms.internal.ads.x11;
import com.google.android.gms.internal.ads.zu0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class SourceWrapper implements a2_2, b2_2, zu0, h7.e_2, i2.k_2, i2.l_2, t1.i_2 {
    /**
     * Set by the constructor and read only by toString, where only kind 0 changes the output.
     */
    public final int kind;
    public Object delegate;
    /**
     * Depending on the role this holds 64 bits of a bit-set node, the amount subtracted from
     * forwarded positions, a remaining line budget, or a deadline in elapsed-realtime
     * milliseconds.
     */
    public long offset;

    public SourceWrapper(j6.b_2 ph) {
        kind = 8;
        com.google.android.gms.common.internal.c0_2.h(ph);
        this.delegate = ph;
    }

    public SourceWrapper(se.h_2 source) {
        kind = 9;
        this.delegate = source;
        // Starting budget for readHeaders, 256 × 1024, which each line read lowers by its length.
        this.offset = 262144L;
    }

    public SourceWrapper(int kind) {
        this.kind = kind;
        // Kind 4 starts with an empty list, kind 6 with a null delegate and offset -1, and kind 13
        // with Java defaults; every other kind, including the bit-set kind 0, gets offset 0.
        switch (kind) {
            case 4:
                delegate = new ArrayList();
                break;
            case 6:
                delegate = null;
                offset = -1L;
                break;
            case 13:
                break;
            default:
                offset = 0;
                break;
        }
    }

    public SourceWrapper(i2.k_2 input, long position) {
        this.kind = 11;
        this.delegate = input;
        // The condition passed here holds when the delegate is at or beyond position. Later
        // positions are the delegate's minus this offset, so a delegate at 1000 with offset 400
        // reports 600.
        m1.a_2.c(input.getPosition() >= position);
        this.offset = position;
    }

    public SourceWrapper(a2_2 source, long position) {
        kind = 1;
        delegate = source;
        e71.y(source.zzn() >= position);
        this.offset = position;
    }

    /**
     * Has the same effect as the next constructor; only the parameter order differs.
     */
    public SourceWrapper(Object delegate, long offset, int kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.offset = offset;
    }

    public SourceWrapper(long offset, Object delegate, int kind) {
        this.kind = kind;
        this.offset = offset;
        this.delegate = delegate;
    }

    @Override
    public boolean A() {
        return true;
    }

    @Override
    public w2_2 B(int trackId, int trackType) {
        return ((b2_2) delegate).B(trackId, trackType);
    }

    @Override
    public i2.z_2 C(int trackId, int trackType) {
        return ((i2.l_2) delegate).C(trackId, trackType);
    }

    @Override
    public long D() {
        return 0L;
    }

    @Override
    public boolean E(byte[] buffer, int start, int length, boolean allowEnd) throws IOException {
        return ((a2_2) this.delegate).E(buffer, 0, length, allowEnd);
    }

    /**
     * Wraps the output in an adapter built from this wrapper and the map before forwarding it.
     */
    @Override
    public void F(i2.u_2 map) {
        ((i2.l_2) delegate).F(new q2.c_2(this, map, map));
    }

    @Override
    public long H(long value) {
        return ((i2.f) delegate).a;
    }

    @Override
    public long I(long value, long bound) {
        return ((i2.f) delegate).a;
    }

    /**
     * Ignores the exception and stores offset into the AtomicLong held in the delegate's D field.
     */
    @Override
    public void J(Exception exc) {
        t6.e_2 holder = (t6.e_2) this.delegate;
        long value = this.offset;
        ((AtomicLong) holder.D).set(value);
    }

    @Override
    public void K(byte[] buffer, int start, int length) {
        ((i2.k_2) delegate).K(buffer, start, length);
    }

    /**
     * Counts the set bits below position n across the chain. The n >= 64 guards matter because
     * Java masks shift distances to six bits, so 1L << 64 equals 1 and the mask would become 0.
     * Example: offset 0b1011 with n 2 gives mask 0b11 and a count of 2.
     */
    public int countSetBitsBefore(int n) {
        SourceWrapper sourceWrapper = (SourceWrapper) delegate;
        if (sourceWrapper == null) {
            long value = offset;
            return n >= 64 ? Long.bitCount(value) : Long.bitCount(value & ((1L << n) - 1L));
        } else if (n < 64) {
            return Long.bitCount(offset & ((1L << n) - 1L));
        } else {
            int countResult = sourceWrapper.countSetBitsBefore(n - 64);
            return Long.bitCount(offset) + countResult;
        }
    }

    /**
     * Bits 64 and up live in the next node, which is created empty on first access, so even a read
     * lengthens the chain. For example, n 130 creates up to two nodes and tests bit 2 of the
     * third.
     */
    public boolean getBit(int n) {
        if (n >= 64) {
            if ((SourceWrapper) delegate == null) {
                delegate = new SourceWrapper(0);
            }
            return ((SourceWrapper) delegate).getBit(n - 64);
        } else {
            return (offset & (1L << n)) != 0;
        }
    }

    /**
     * Reads lines until an empty one, lowering offset by each line's length, then returns the
     * builder's result. When i is not -1 it splits the line into a name and a value. Otherwise a
     * line that starts with ':' keeps the text after the colon as its value, and any other line
     * becomes a whole value; both get an empty name.
     */
    public fe.q_2 readHeaders() {
        fe.p_2 builder = new fe.p_2();
        while (true) {
            String line = ((se.h_2) delegate).g(offset);
            offset -= (long) line.length();
            if (line.length() == 0) {
                return builder.d();
            }
            int i = hd.k_2.o0(line, ':', 1, false, 4);
            if (i != -1) {
                builder.b(line.substring(0, i), line.substring(i + 1));
            } else if (line.charAt(0) == ':') {
                builder.b("", line.substring(1));
            } else {
                builder.b("", line);
            }
        }
    }

    /**
     * Zeroes this word and every later node in turn; the nodes stay linked, so the chain keeps its
     * length.
     */
    public void reset() {
        offset = 0;
        SourceWrapper sourceWrapper = (SourceWrapper) delegate;
        if (sourceWrapper != null) {
            sourceWrapper.reset();
        }
    }

    /**
     * Keeps the first exception and sets a deadline 100 ms after it arrives, so the first call
     * never throws. Calls before the deadline return and drop their exception. The first call at
     * or after the deadline adds its exception as suppressed, throws the stored one and clears it.
     * Example: a first failure at 1000 ms sets the deadline to 1100, a call at 1050 returns, and a
     * call at 1120 throws.
     */
    public void recordFailure(Exception exception) {
        long currentTimeMs = SystemClock.elapsedRealtime();
        if ((Exception) this.delegate == null) {
            this.delegate = exception;
            this.offset = currentTimeMs + 100;
        }
        if (currentTimeMs >= this.offset) {
            if ((Exception) this.delegate != exception) {
                ((Exception) this.delegate).addSuppressed(exception);
            }
            Exception throwing = (Exception) this.delegate;
            this.delegate = null;
            throw sneakyThrow(throwing);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of the unchecked cast, T is inferred as RuntimeException at the call site, so a
        // checked exception passes through with no throws clause.
        throw (T) thrown;
    }

    @Override
    public void a(int i) throws IOException {
        ((a2_2) delegate).a(i);
    }

    /**
     * Narrows position to an int index into the delegate's e array and subtracts offset, the
     * reverse of the shift applied in q.
     */
    @Override
    public long b(long position) {
        i2.f segments = (i2.f) delegate;
        return segments.e[(int) position] - offset;
    }

    @Override
    public boolean c(byte[] buffer, int start, int length, boolean allowEnd) {
        return ((i2.k_2) delegate).c(buffer, 0, length, allowEnd);
    }

    @Override
    public void e(p2 target) {
        u2_2 smtOperationsOutputStream = new u2_2(this, target, target);
        ((b2_2) delegate).e(smtOperationsOutputStream);
    }

    @Override
    public long f(long position, long bound) {
        return ((i2.f) delegate).d[(int) position];
    }

    @Override
    public void g(byte[] buffer, int start, int length) throws IOException {
        ((a2_2) delegate).g(buffer, start, length);
    }

    @Override
    public long getLength() {
        return ((i2.k_2) delegate).getLength() - offset;
    }

    @Override
    public long getPosition() {
        return ((i2.k_2) delegate).getPosition() - offset;
    }

    @Override
    public long i(long value, long bound) {
        return 0L;
    }

    @Override
    public long j(long value, long bound) {
        return -9223372036854775807L;
    }

    /**
     * Builds the result from entry index of arrays c and b, with null as its first argument.
     */
    @Override
    public u1.j_2 k(long position) {
        int index = (int) position;
        i2.f segments = (i2.f) delegate;
        return new u1.j_2(null, segments.c[index], segments.b[index]);
    }

    @Override
    public boolean l(byte[] buffer, int start, int length, boolean allowEnd) {
        return ((i2.k_2) delegate).l(buffer, 0, length, allowEnd);
    }

    @Override
    public long m() {
        return ((i2.k_2) delegate).m() - offset;
    }

    @Override
    public void n(int length) {
        ((i2.k_2) delegate).n(length);
    }

    @Override
    public int o(byte[] buffer, int start, int length) throws IOException {
        return ((a2_2) delegate).o(buffer, start, length);
    }

    @Override
    public void p(byte[] buffer, int start, int length) throws IOException {
        ((a2_2) delegate).p(buffer, start, length);
    }

    /**
     * Adds offset to value to move it into the delegate's frame, then hands that sum, the e array
     * and true to a helper.
     */
    @Override
    public long q(long value, long bound) {
        i2.f segments = (i2.f) delegate;
        long shifted = value + offset;
        return m1.s_2.d(segments.e, shifted, true);
    }

    @Override
    public int r(int i) {
        return ((i2.k_2) delegate).r(i);
    }

    @Override
    public int read(byte[] buffer, int start, int length) {
        return ((i2.k_2) delegate).read(buffer, start, length);
    }

    @Override
    public void readFully(byte[] buffer, int start, int length) {
        ((i2.k_2) delegate).readFully(buffer, start, length);
    }

    @Override
    public void s() {
        ((i2.l_2) delegate).s();
    }

    /**
     * Kind 0 prints the next node first, then "xx", then this node's bits, so higher words appear
     * further left. Long.toBinaryString drops leading zeros, so word widths vary. Other kinds use
     * Object's form.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 0:
                SourceWrapper sourceWrapper = (SourceWrapper) delegate;
                if (sourceWrapper != null) {
                    return sourceWrapper + "xx" + Long.toBinaryString(offset);
                } else {
                    return Long.toBinaryString(offset);
                }
        }
        return super.toString();
    }

    @Override
    public int u(byte[] buffer, int start, int length) {
        return ((i2.k_2) delegate).u(buffer, start, length);
    }

    @Override
    public boolean v(byte[] buffer, int start, int length, boolean allowEnd) throws IOException {
        return ((a2_2) this.delegate).v(buffer, 0, length, allowEnd);
    }

    @Override
    public int x(byte[] buffer, int start, int length) throws IOException {
        return ((a2_2) this.delegate).x(buffer, start, length);
    }

    @Override
    public void y() {
        ((i2.k_2) delegate).y();
    }

    @Override
    public void z(int i) {
        ((i2.k_2) delegate).z(i);
    }

    /**
     * Unless the delegate's check returns true, it serializes a record holding offset, increments
     * the total_requests statistic, and passes the database, offset and bytes to a helper. It
     * returns null in both cases.
     */
    @Override
    public Object zza(Object obj) {
        SQLiteDatabase database = (SQLiteDatabase) obj;
        if (!((zzg) ((cl0) delegate).a).zzx()) {
            long value = this.offset;
            sr1 builder = hj.P();
            builder.b();
            ((hj) builder.y).L(value);
            byte[] bytes = ((hj) builder.c()).b();
            database.execSQL("UPDATE offline_signal_statistics SET value = value+1 WHERE statistic_name = 'total_requests'");
            x11.G(database, value, bytes);
        }
        return null;
    }

    @Override
    public int zzd() throws IOException {
        return ((a2_2) this.delegate).zzd();
    }

    @Override
    public void zzf(int i) throws IOException {
        ((a2_2) delegate).zzf(i);
    }

    @Override
    public void zzl() {
        ((a2_2) delegate).zzl();
    }

    /**
     * zzm, zzn and zzo all return the delegate's value minus offset, matching the position
     * condition set in the kind 1 constructor.
     */
    @Override
    public long zzm() {
        return ((a2_2) delegate).zzm() - this.offset;
    }

    @Override
    public long zzn() {
        return ((a2_2) delegate).zzn() - this.offset;
    }

    @Override
    public long zzo() {
        return ((a2_2) delegate).zzo() - this.offset;
    }

    @Override
    public void zzv() {
        ((b2_2) this.delegate).zzv();
    }
}
