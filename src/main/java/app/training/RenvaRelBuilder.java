/*
 * Collects the inputs for building a model: keyword, user id, locale, enrollment type, an existing
 * model buffer, and recorded samples keyed by id. finishGeneration builds the model only for PDK.
 * To send a successful result to a client, open a pipe with openExtendedFileDescriptor, hand out
 * the returned read end, and call writeRenvaRelToPipe to write the bytes. reset clears the
 * samples, buffers and pipe so the builder can be reused.
 */
package app.training;

import log.QvaLog;

import android.os.ParcelFileDescriptor;

import app.renrilin.RenvaRelBuffer;
import app.renrilin.RenvaRelHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Collection;
import java.util.HashMap;

public final class RenvaRelBuilder
{
  /**
   * Keyed by sample id, so adding the same id twice replaces the earlier samples without raising
   * the count.
   */
  public final HashMap sampleBuffers = new HashMap<>();
  public final String sessionId;
  public String keyword;
  public String userId;
  public String locale;
  public BaseTrainingSession.EnrollmentType enrollmentType;
  public ByteBuffer renvaRelBuffer;
  public RenvaRelBuffer renvaRelResult;
  /**
   * Index 0 is the read end handed to the caller and index 1 the write end used by
   * writeRenvaRelToPipe. It is null when no pipe is open.
   */
  public ParcelFileDescriptor[] pipeDescriptors;

  public RenvaRelBuilder(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public final void closePipe()
  {
    ParcelFileDescriptor[] descriptors = this.pipeDescriptors;
    if (descriptors == null)
      return;
    try
    {
      if (descriptors[0] != null)
        descriptors[0].close();
      if (this.pipeDescriptors[1] != null)
        this.pipeDescriptors[1].close();
    }
    catch (IOException ignored)
    {
      // Close failures are ignored; the pipe is dropped either way.
    }
    // Cleared even after a close failure, so a later closePipe call does nothing.
    this.pipeDescriptors = null;
  }

  public final ShortBuffer[] toShortBuffers()
  {
    // Buffers follow HashMap iteration order, not the order in which samples were added.
    ShortBuffer[] buffers = new ShortBuffer[this.sampleBuffers.size()];
    int index = 0;
    for (short[] samples : (Collection<short[]>) this.sampleBuffers.values())
    {
      ShortBuffer buffer = ShortBuffer.allocate(samples.length);
      buffer.put(samples);
      buffers[index] = buffer;
      index++;
    }
    return buffers;
  }

  public void addSamples(String id, short[] samples)
  {
    this.sampleBuffers.put(id, samples);
  }

  public final void buildRenvaRel()
  {
    // The count passed always equals the number of buffers, so 3 sample ids give a count of 3 and
    // three buffers.
    this.renvaRelResult = RenvaRelHelper.generatePdkuv(this.renvaRelBuffer, this.keyword, this.userId, this.sampleBuffers.size(), toShortBuffers());
  }

  /**
   * Only PDK builds a new model. enrollmentType and renvaRelResult must both be set before this
   * runs, because the log reads them.
   */
  public void finishGeneration()
  {
    if (this.enrollmentType == BaseTrainingSession.EnrollmentType.PDK)
      buildRenvaRel();
    QvaLog.logFine("[generateRenvaRel, keyword=" + this.keyword + ", userId=" + this.userId + ", locale=" + this.locale + ", type=" + this.enrollmentType.name() + ", match=" + this.renvaRelResult.getLength() + ", result=" + (this.renvaRelResult.getVersion() >= 0 ? "success" : "failure") + "]");
  }

  public ParcelFileDescriptor openExtendedFileDescriptor()
  {
    RenvaRelBuffer result = this.renvaRelResult;
    // A pipe is opened only for a successful result (version >= 0). Both ends are kept so
    // writeRenvaRelToPipe can use the write end.
    if ((result != null) && (result.getVersion() >= 0))
    {
      ParcelFileDescriptor[] descriptors;
      try
      {
        // Both ends are stored before the read end is returned, so closePipe or reset can close
        // them later.
        descriptors = this.pipeDescriptors = ParcelFileDescriptor.createReliablePipe();
      }
      catch (IOException e)
      {
        QvaLog.logError("getExtendedRenvaRelFileDescriptor - IOException=" + e.toString());
        return null;
      }
      return descriptors[0];
    }
    return null;
  }

  public String getSessionId()
  {
    return this.sessionId;
  }

  public boolean hasSamples()
  {
    return this.sampleBuffers.size() != 0;
  }

  public void reset()
  {
    this.sampleBuffers.clear();
    this.renvaRelBuffer = null;
    this.renvaRelResult = null;
    closePipe();
  }

  public void setKeyword(String keyword)
  {
    this.keyword = keyword;
  }

  public void setLocale(String locale)
  {
    this.locale = locale;
  }

  public void setRenvaRelBuffer(ByteBuffer buffer)
  {
    // For any other enrollment type the buffer is dropped, so setEnrollmentType must be called
    // first for it to be kept.
    if (this.enrollmentType == BaseTrainingSession.EnrollmentType.PDK)
      this.renvaRelBuffer = buffer;
  }

  public void setEnrollmentType(BaseTrainingSession.EnrollmentType enrollmentType)
  {
    this.enrollmentType = enrollmentType;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public void writeRenvaRelToPipe()
  {
    // Needs both a result and an open pipe. The stream closes the write end when the block exits,
    // which ends the data for the reader.
    ByteBuffer buffer = this.renvaRelResult.getBuffer();
    try (ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(this.pipeDescriptors[1]))
    {
      // The whole backing array is written, whatever the buffer's position and limit are.
      stream.write(buffer.array());
    }
    catch (IOException e)
    {
      QvaLog.logError("getExtendedRenvaRelFileDescriptor - IOException=" + e.toString());
      // On a write error both ends are closed and cleared.
      closePipe();
    }
  }
}
