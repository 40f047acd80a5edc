// Stand-in for the body editor's loader (aurelienribon.bodyeditor), which no registry serves.
// It reads bodies/bodies.json in this plain form: each name holds a list of convex polygons, each a
// flat list of x, y pairs in units of the body's width, around the body's origin:
//   { "rock": [ [x0, y0, x1, y1, ...], ... ] }
package aurelienribon.bodyeditor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BodyEditorLoader
{
	private final JsonValue bodies;

	public BodyEditorLoader(FileHandle file)
	{
		bodies = new JsonReader().parse(file);
	}

	/** Attaches each polygon of the named outline to the body, scaled by scale, as a fixture made with fd. */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale)
	{
		JsonValue outline = bodies.get(name);
		if (outline == null)
			throw new RuntimeException("Name '" + name + "' was not found.");

		PolygonShape shape = new PolygonShape();
		fd.shape = shape;
		// This stub attaches polygons only. The real loader also adds circle fixtures and
		// subtracts the body's origin.
		for (JsonValue polygon = outline.child(); polygon != null; polygon = polygon.next())
		{
			float[] vertices = new float[polygon.size()];
			int i = 0;
			for (JsonValue v = polygon.child(); v != null; v = v.next())
				vertices[i++] = v.asFloat() * scale;
			shape.set(vertices);
			body.createFixture(fd);
		}
		shape.dispose();
	}
}
