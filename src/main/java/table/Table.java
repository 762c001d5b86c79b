/*
 * init must run before fieldOffset. It finds the vtable by subtracting the signed offset stored at
 * pos. A null buffer leaves the length at 0, so every fieldOffset then returns 0.
 */
package table;

import com.google.flatbuffers.Utf8;
import java.nio.ByteBuffer;

// Reads the fields of a table in a flat buffer through its vtable.
public class Table {

    public int     vtableLength;
    public int     vtable;
    public int     pos;
    public ByteBuffer bb;

    public int fieldOffset(int field){

        // A result of 0 means the field is absent from this vtable.
        return field < this.vtableLength ? this.bb.getShort(this.vtable+field): 0;

    }

    public Table(){

        Utf8.getDefault();

    }

    public void init(int pos,ByteBuffer bb){

        short length = 0;

        this.bb = bb;

        if(bb == null){

            this.pos = 0;
            this.vtable = 0;

        }else{

            this.pos = pos;

            this.vtable = pos - bb.getInt(pos);
            length = this.bb.getShort( this.vtable );

        }

        this.vtableLength = length;

    }

}
