import com.selsaren.jackson.impl.JacksonSerializer;

/**
 * Writes a bean and an exception as JSON through JacksonSerializer, then reads JSON back into a
 * typed value.
 */
public class Example {

	/** A small bean. */
	public static class Point {
		public int x;
		public int y;
		public String label;
	}

	public static void main(String[] args) throws Exception {
		Point p = new Point();
		p.x = 3;
		p.y = 4;
		System.out.println(JacksonSerializer.serialize(p));
		System.out.println(JacksonSerializer.serialize(new IllegalArgumentException("bad input")));

		Point back = JacksonSerializer.deserialize(Point.class, "{x:1, y:2, label:\"origin\\+1\"}");
		System.out.println(back.label + " at " + back.x + "," + back.y);
	}
}
