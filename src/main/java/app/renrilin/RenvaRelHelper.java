/*
 * Wraps RenvaRelCodec calls that build or update voice models, and reads model bytes from files,
 * streams and parcel file descriptors. Byte data becomes a BigRenvaRel either through the codec's
 * query or by wrapping the raw bytes as a single GMM model with no query. Each method that calls
 * beginTrace also calls endTrace before returning normally, including the early null return in
 * wrapDescriptorAsModel.
 */
package app.renrilin;

import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRelCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import log.QvaLog;

/**
 * Static helpers around RenvaRelCodec. The generate and update methods share one pattern: ask
 * the codec for the output size, allocate exactly that, then fill it. A size of zero or below
 * returns RenvaRelBuffer(-1, -1, null) without allocating.
 */
public abstract class RenvaRelHelper {

    /**
     * Extends the keyword model with the user data and merges the result into the given model.
     *
     * @return RenvaRelBuffer with the merged model, userMatch and status
     */
    public static RenvaRelBuffer generateOneVoicePdkuv(ByteBuffer model, ByteBuffer keywordSml, ByteBuffer userSml,
                                                         String userId, String packageName, int inputNumber,
                                                         ShortBuffer[] inputBuffer) {
        QvaLog.beginTrace("GenerateOneVoicePDKUV");
        RenvaRelBuffer ret;
        // Probes the size of the extended user model before anything is allocated.
        int newSize = RenvaRelCodec.getSizeWhenExtended(keywordSml, userSml, userId, packageName);
        if (newSize <= 0) {
            ret = new RenvaRelBuffer(-1, -1, null);
        } else {
            ByteBuffer addedModel = ByteBuffer.allocate(newSize);
            // extend scores the user recordings; that score is the match returned below.
            ConfidenceData confidence = new ConfidenceData();
            int extendResult = RenvaRelCodec.extend(keywordSml, userSml, userId, packageName, inputNumber,
                    inputBuffer, addedModel, confidence);
            // The merge size is requested only when extend returned 0; otherwise it is forced to
            // 0. There are three outcomes. If extend returns, say, 3, the result is
            // RenvaRelBuffer(3, userMatch, null). A successful extend with a merge size of 0 or
            // below gives (-1, -1, null). Otherwise the merge runs.
            int sizeMerge = extendResult != 0 ? 0 : RenvaRelCodec.getMergedModelSize(model, addedModel);
            if (extendResult != 0)
                ret = new RenvaRelBuffer(extendResult, confidence.userMatch, null);
            else if (sizeMerge <= 0)
                ret = new RenvaRelBuffer(-1, -1, null);
            else {
                ByteBuffer outputModel = ByteBuffer.allocate(sizeMerge);
                // The merge status is reported as is, with the output buffer attached even when
                // the status is nonzero.
                int result = RenvaRelCodec.mergeModel(model, addedModel, outputModel);
                ret = new RenvaRelBuffer(result, confidence.userMatch, outputModel);
            }
        }
        QvaLog.endTrace();
        return ret;
    }

    public static RenvaRelBuffer generatePdkuv(ByteBuffer keywordSml, String userId, String packageName, int inputNumber, ShortBuffer[] inputBuffer) {
        QvaLog.beginTrace("GeneratePDKUV");
        RenvaRelBuffer ret;

        // This overload takes no user model, unlike the one used in generateOneVoicePdkuv.
        int newSize = RenvaRelCodec.getSizeWhenExtended(keywordSml, userId, packageName);
        if (newSize <= 0)
            ret = new RenvaRelBuffer(-1, -1, null);
        else {
            ByteBuffer outputBuffer = ByteBuffer.allocate(newSize);
            ConfidenceData confidence = new ConfidenceData();
            int result = RenvaRelCodec.extend(keywordSml, userId, packageName, inputNumber, inputBuffer, outputBuffer, confidence);
            ret = new RenvaRelBuffer(result, confidence.userMatch, outputBuffer);
        }
        QvaLog.endTrace();
        return ret;
    }

    public static RenvaRelBuffer generateTiuv(ByteBuffer userSml, String userId, int inputNumber, ShortBuffer[] inputBuffer) {
        QvaLog.beginTrace("GenerateTIUV");
        RenvaRelBuffer ret;
        // The second argument is passed as null, both here and in the matching createUserModel
        // call, so the size and the build use the same inputs.
        int newSize = RenvaRelCodec.getSizeWhenCreateUserModel(userSml, null, userId);
        if (newSize <= 0)
            ret = new RenvaRelBuffer(-1, -1, null);
        else {
            ByteBuffer outputBuffer = ByteBuffer.allocate(newSize);
            ConfidenceData confidence = new ConfidenceData();
            int result = RenvaRelCodec.createUserModel(userSml, null, userId, inputNumber,
                    inputBuffer, outputBuffer, confidence);
            ret = new RenvaRelBuffer(result, confidence.userMatch, outputBuffer);
        }
        QvaLog.endTrace();
        return ret;
    }

    public static BigRenvaRel parseModelFromDescriptor(ParcelFileDescriptor fileDescriptor) {
        QvaLog.beginTrace("ParseModel");
        // A null descriptor or a read failure gives a null buffer, which parseModelFromBuffer
        // turns into a null result.
        BigRenvaRel result = parseModelFromBuffer(readDescriptorBuffer(fileDescriptor));
        QvaLog.endTrace();
        return result;
    }

    public static BigRenvaRel wrapDescriptorAsModel(ParcelFileDescriptor fileDescriptor, boolean isComposite) {
        QvaLog.beginTrace("ParseModel");
        byte[] data;
        // Returns null for a null descriptor or an IOException while reading.
        data = readDescriptorBytes(fileDescriptor);
        if (data == null) {
            QvaLog.endTrace();
            return null;
        }

        //Manually create BigRenvaRel without JNI query
        BigRenvaRel big = new BigRenvaRel(isComposite);
        RenvaRel small = new RenvaRel();
        // The algorithm type is set to GMM whatever the bytes contain, and the bytes are stored
        // unparsed.
        small.setAlgorithmType(AlgorithmType.GMM);
        small.setData(data);
        big.addRenvaRel(small);

        QvaLog.endTrace();
        return big;
    }

    public static BigRenvaRel parseModelFromFile(File modelFile) {
        QvaLog.beginTrace("ParseModel");
        // readFileBytes returns an empty array on failure, so the query receives an empty buffer
        // rather than null.
        ByteBuffer buffer = ByteBuffer.wrap(RenvaRelHelper.readFileBytes(modelFile));
        BigRenvaRel result = parseModelFromBuffer(buffer);
        QvaLog.endTrace();
        return result;
    }

    public static BigRenvaRel parseModelFromBuffer(ByteBuffer model) {
        if (model == null)
            return null;

        BigRenvaRel bigRenvaRel = new BigRenvaRel();
        // A nonzero status discards the queried object, and the method returns null.
        int ret = RenvaRelCodec.query(model, bigRenvaRel);
        if (ret != 0)
            bigRenvaRel = null;
        return bigRenvaRel;
    }

    /**
     * Read descriptor data into a byte array
     * (Non-JNI)
     */
    public static byte[] readDescriptorBytes(ParcelFileDescriptor pfd) {
        if (pfd == null)
            return null;
        byte[] buffer = null;
        try (InputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            // The array length is taken from available(), and the array is filled by one read
            // call.
            int size = fis.available();
            buffer = new byte[size];
            fis.read(buffer, 0, size);
        } catch (IOException ioe) {
            //Post exception - return value is set to null
            buffer = null;
        } finally {
            try {
                // Closes the descriptor again after the stream's own close; an IOException here is
                // ignored so the read result stands.
                pfd.close();
            } catch(IOException ioe) {
                //Nothing to do with data
            }
        }
        return buffer;
    }

    /**
     * Read descriptor data into an ByteBuffer
     */
    public static ByteBuffer readDescriptorBuffer(ParcelFileDescriptor pfd) {
        if (pfd == null)
            return null;
        ByteBuffer buffer = null;
        try (InputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
            int size = fis.available();
            byte[] bytes = new byte[size];
            // The buffer is sized from the count read returns; for an empty source, available() is
            // 0, the read returns 0 and an empty direct buffer results.
            int len = fis.read(bytes, 0, size);
            buffer = ByteBuffer.allocateDirect(len);
            buffer.put(bytes, 0, len);
        } catch (IOException ioe) {
            //Post exception - return value is set to null
        } finally {
            try {
                pfd.close();
            } catch(IOException ioe) {
                //Nothing to do with data
            }
        }
        return buffer;
    }

    /**
     * Read file data into an ByteBuffer
     */
    public static ByteBuffer openFileBuffer(File modelFile) {
        // A missing path or a directory yields null without an exception; a FileNotFoundException
        // on open is printed and also yields null.
        boolean exist = modelFile.exists();
        ByteBuffer buffer = null;

        if (exist && modelFile.isFile()) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = ParcelFileDescriptor.open(modelFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //Wrap -> readDescriptorBuffer
            if (pfd != null)
                buffer = RenvaRelHelper.readDescriptorBuffer(pfd);
        }

        return buffer;
    }

    /**
     * Read file data into a byte array
     * (Non-JNI)
     */
    public static byte[] readFileBytes(File inFile) {
        // On any failure, the stack trace is printed and an empty array, not null, is returned.
        try (FileInputStream inputStream = new FileInputStream(inFile)) {
            return readStreamBytes(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Read stream data into a byte array
     * (Non-JNI)
     */
    public static byte[] readStreamBytes(InputStream inputStream) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            int nRead;
            // Copies in 1024-byte chunks; a 2500-byte stream arrives as 1024, 1024 and 452 bytes.
            byte[] data = new byte[1024];
            while ((nRead = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, nRead);
            }
            outputStream.close();
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static void updateFirstStageData(BigRenvaRel multiKeywordRenvaRel) {
        // The codec reports the size of the first-stage model built from the whole multi-keyword
        // model, and the buffer is allocated at that size.
        ByteBuffer fStagefOrmattedSml = ByteBuffer.allocateDirect(RenvaRelCodec.getByteBufferSize(multiKeywordRenvaRel));
        RenvaRelCodec.createFirstStageSM(multiKeywordRenvaRel, fStagefOrmattedSml);
        // Copies capacity bytes from index 0. A direct buffer need not have a backing array, so
        // they are read through the buffer, not through array().
        byte[] data = new byte[fStagefOrmattedSml.capacity()];
        fStagefOrmattedSml.duplicate().get(data);
        // Every model whose configuration id is SML_ID_SVA_F_STAGE gets the same data array; other
        // models are unchanged, and if none match, nothing is updated.
        List<RenvaRel> soundModels = multiKeywordRenvaRel.getRenvaRelList();
        RenvaRel fStageRenvaRel;
        for (RenvaRel renvaRel : soundModels) {
            if (ConfigurationId.SML_ID_SVA_F_STAGE == renvaRel.getConfigurationId()) fStageRenvaRel = renvaRel;
            else continue;
            fStageRenvaRel.setData(data);
        }
    }

    public static RenvaRelBuffer updateTiuv(ByteBuffer userSml, String userId, int inputNumber, int keywordIndex, ShortBuffer[] inputBuffer) {
        QvaLog.beginTrace("UpdateTIUV");
        RenvaRelBuffer ret;
        // Unlike generateTiuv, the size query also takes inputNumber, and the build also receives
        // keywordIndex.
        int newSize = RenvaRelCodec.getSizeWhenCreateUserModel(userSml, null, userId, inputNumber);
        if (newSize <= 0)
            ret = new RenvaRelBuffer(-1, -1, null);
        else {
            ByteBuffer outputBuffer = ByteBuffer.allocate(newSize);
            ConfidenceData confidence = new ConfidenceData();
            int result = RenvaRelCodec.createUserModel(userSml, null, userId, inputNumber,
                    keywordIndex, inputBuffer, outputBuffer, confidence);
            ret = new RenvaRelBuffer(result, confidence.userMatch, outputBuffer);
        }
        QvaLog.endTrace();
        return ret;
    }
}
