/*
 * Builds a three-field FlatBuffers table and checks that Table.fieldOffset gives each written
 * field's offset, and 0 for a field that was never added or lies past the vtable.
 */
package table;

import static org.junit.Assert.assertEquals;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

import org.junit.Test;

public class TableTest {

  /** Fields 0 and 2 written, field 1 left at its default, field 3 past the vtable. */
  @Test
  public void readsFieldsThroughTheVtable() {
    FlatBufferBuilder builder = new FlatBufferBuilder(64);
    builder.startTable(3);
    builder.addInt(0, 42, 0);
    builder.addShort(2, (short) 7, 0);
    builder.finish(builder.endTable());
    ByteBuffer bb = builder.dataBuffer();

    Table table = new Table();
    table.init(bb.position() + bb.getInt(bb.position()), bb);
    // Vtable slots sit at 4 + 2 * field index, so fields 0 to 3 are read at 4, 6, 8 and 10.
    assertEquals(42, bb.getInt(table.pos + table.fieldOffset(4)));
    assertEquals(7, bb.getShort(table.pos + table.fieldOffset(8)));
    assertEquals(0, table.fieldOffset(6));
    assertEquals(0, table.fieldOffset(10));
  }
}
