/*
 * Converts any object to a byte array and back with standard Java serialization. Both methods wrap
 * stream failures in IllegalArgumentException, while a failure to close a stream is only printed.
 */
package se.welriro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtils {
    /**
     * A null array fails in the ByteArrayInputStream constructor, and an empty or truncated array
     * raises EOFException, which is rethrown as IllegalArgumentException.
     */
    public static Object deserialize(byte[] bytes){
        Object object = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInput ois = null;
        try{
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
        }catch(ClassNotFoundException e){
            // Thrown when the bytes name a class this program cannot load.
            throw new IllegalArgumentException(e);
        }catch(IOException i){
            throw new IllegalArgumentException(i);
        }finally{
            try{
                if(ois != null){
                    ois.close();
                }
            }catch(IOException io){
                io.printStackTrace();
            }
        }

        return object;
    }

    /**
     * The object and every object it reaches must be Serializable, or writeObject throws an
     * IOException that becomes IllegalArgumentException.
     */
    public static byte[] serialize(Object input){
        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(input);
            // Flushing pushes bytes buffered inside the object stream into baos before they are
            // copied out.
            oos.flush();
            bytes = baos.toByteArray();
        }catch(IOException e){
            throw new IllegalArgumentException(e);
        }finally{
            try{
                baos.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        return bytes;
    }
}
