// Run by android-res.sh (java build/Jetify.java DIR): what Gradle's Jetifier does for the AARs built against the
// support library (SmartRefreshLayout 2.1.0 and its header and footer): in every class file under DIR, the class
// names below (and their inner classes) are renamed to their androidx ones in the constant pool.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class Jetify {
	/**
	 * Each pair is a prefix and its replacement, applied in this order to every Utf8 constant;
	 * matching is by substring, so inner classes and descriptors follow along, e.g.
	 * "Landroid/support/v7/widget/RecyclerView$Adapter;" becomes
	 * "Landroidx/recyclerview/widget/RecyclerView$Adapter;".
	 */
	static final String[][] MAP = {
		{"android/support/annotation/", "androidx/annotation/"},
		{"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
		{"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
		{"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
		{"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
		{"android/support/v4/view/NestedScrolling", "androidx/core/view/NestedScrolling"},
		{"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
		{"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
		{"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
		{"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
		{"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
	};

	public static void main(String[] args) throws IOException {
		List<Path> files;
		// args[0] must be given; Files.walk descends into every subdirectory, and the list is
		// collected before the stream closes.
		try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
			files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path p : files) {
			byte[] b = Files.readAllBytes(p);
			// ISO-8859-1 maps each byte to exactly one char, so this byte search skips class files
			// that cannot need renaming before any parsing.
			if (new String(b, "ISO-8859-1").contains("android/support/")) {
				byte[] out = rewrite(b);
				// A file with nothing renamed is left untouched on disk.
				if (out != null) Files.write(p, out);
			}
		}
	}

	static String map(String s) {
		// Later pairs work on the output of earlier ones, and every occurrence in the string is
		// replaced.
		for (String[] m : MAP) s = s.replace(m[0], m[1]);
		return s;
	}

	// copies the class file, renaming in its Utf8 constants; null when nothing changed
	static byte[] rewrite(byte[] b) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		// Renamed strings can be longer, so some headroom is reserved; the stream grows past it if
		// needed.
		ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
		DataOutputStream out = new DataOutputStream(bo);
		// Magic number, then minor and major version, copied as they are.
		out.writeInt(in.readInt());
		out.writeInt(in.readInt());
		int n = in.readUnsignedShort();
		out.writeShort(n);
		boolean changed = false;
		// Constant pool indices run from 1 to n-1, so n-1 slots are read.
		for (int i = 1; i < n; i++) {
			int tag = in.readUnsignedByte();
			out.writeByte(tag);
			int len;
			switch (tag) {
				case 1:
					// readUTF and writeUTF use the same two-byte length and modified UTF-8 as a
					// class file's Utf8 constant, so the rewritten entry stays well formed.
					String s = in.readUTF(), t = map(s);
					changed |= !t.equals(s);
					out.writeUTF(t);
					continue;
				case 7: case 8: case 16: case 19: case 20: len = 2; break;
				case 15: len = 3; break;
				case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: len = 4; break;
				// Long and double constants take two pool slots, hence the extra increment.
				case 5: case 6: len = 8; i++; break;
				// With an unknown tag the following entries cannot be located, so the file is not
				// rewritten.
				default: throw new IOException("constant pool tag " + tag);
			}
			byte[] v = new byte[len];
			in.readFully(v);
			out.write(v);
		}
		if (!changed) return null;
		// Everything after the pool is copied byte for byte; it refers to constants by index, and
		// the number of entries is unchanged.
		in.transferTo(out);
		out.flush();
		return bo.toByteArray();
	}
}
