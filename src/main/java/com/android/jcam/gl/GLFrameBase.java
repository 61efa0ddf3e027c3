/*
 * Draws one full-screen quad from a source texture into an offscreen target with a GLSL program,
 * as a base for filter passes. The constructors and init only set fields, and GL objects are made
 * later on the GL thread: setOutputSize allocates the GLFrameBuffer target, and the first draw
 * compiles and links the program through onInit. draw binds that target, then drawSelf runs onInit
 * if needed, glUseProgram, onPreDraw for the source texture and vertex attributes, glDrawArrays,
 * and onPostDraw. destroy frees the program and target, then calls init, so the next draw builds
 * them again.
 */
package com.android.jcam.gl;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

public class GLFrameBase {
    private static final String TAG = "GLFrameBase";
    /**
     * Pass-through vertex stage: the clip-space position is used unchanged and the xy of the
     * texture coordinate goes to the fragment stage. onInit looks up the names position and
     * inputTextureCoordinate, so a custom vertex shader needs the same names or those lookups
     * return -1.
     */
    protected static final String DEFAULT_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n" + " \n" +
            "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Samples inputImageTexture at the interpolated coordinate and writes the colour unchanged;
     * onPreDraw points this sampler at texture unit 0.
     */
    protected static final String DEFAULT_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    protected final String mVertexShader;
    protected final String mFragmentShader;
    protected int mHeight;
    protected int mWidth;
    /**
     * Target that draw binds; it holds GL objects only after setOutputSize has run.
     */
    protected GLFrameBuffer mOutputFrameBuffer;

    /**
     * These buffers are used for the vertices and texture coordinates.
     */
    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    /**
     * Mirrored texture-coordinate sets, exposed only through getters; onPreDraw itself samples
     * with mTexCoordArray.
     */
    private FloatBuffer mTexFlipCoordArray;
    private FloatBuffer mTexFlipCoordVCoordArray;

    /**
     * How many bytes each float has.
     */
    private final int SIZEOF_FLOAT = 4;
    private int mCoordsPerVertex;
    private int mVertexCount;
    private int mVertexStride;
    private int mTexCoordStride;
    protected boolean mIsInitialized = false;

    /**
     * Basic vertex & texture coordinate.
     */
    protected static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f, // 0 bottom left
            1.0f, -1.0f, // 1 bottom right
            -1.0f, 1.0f, // 2 top left
            1.0f, 1.0f, // 3 top right
    };

    /**
     * Horizontal flip
     */
    protected static final float[] FULL_RECTANGLE_FLIP_COORDS = {
            1.0f, -1.0f, // 0 bottom left
            -1.0f, -1.0f, // 1 bottom right
            1.0f, 1.0f, // 2 top left
            -1.0f, 1.0f, // 3 top right
    };

    /**
     * Vertical flip
     */
    protected static final float[] FULL_RECTANGLE_FLIP_V_COORDS = {
            -1.0f, 1.0f, // 0 bottom left
            1.0f, 1.0f, // 1 bottom right
            -1.0f, -1.0f, // 2 top left
            1.0f, -1.0f, // 3 top right
    };

    /**
     * Texture coordinates in the same vertex order as the position arrays, so vertex 0 samples (0,
     * 0) and vertex 3 samples (1, 1), and the whole texture covers the whole quad.
     */
    protected static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f, // 0 bottom left
            1.0f, 0.0f, // 1 bottom right
            0.0f, 1.0f, // 2 top left
            1.0f, 1.0f // 3 top right
    };

    /**
     * FULL_RECTANGLE_TEX_COORDS with s swapped between 0 and 1, which mirrors the sampled image
     * left to right.
     */
    private static final float[] FULL_RECTANGLE_TEX_FLIP_COORDS = {
            1.0f, 0.0f, // 0 bottom left
            0.0f, 0.0f, // 1 bottom right
            1.0f, 1.0f, // 2 top left
            0.0f, 1.0f // 3 top right
    };

    /**
     * FULL_RECTANGLE_TEX_COORDS with t swapped between 0 and 1, which mirrors the sampled image
     * top to bottom.
     */
    private static final float[] FULL_RECTANGLE_TEX_FLIP_V_COORDS = {
            0.0f, 1.0f, // 0 bottom left
            1.0f, 1.0f, // 1 bottom right
            0.0f, 0.0f, // 2 top left
            1.0f, 0.0f // 3 top right
    };

    /**
     * Built once when the class loads and shared by every instance; onPreDraw hands them to
     * glVertexAttribPointer, which reads from the buffer's position, so nothing may move that
     * position or change their contents.
     */
    protected static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    /**
     * FLIP negates x and FLIP_V negates y of FULL_RECTANGLE_COORDS, mirroring the quad itself
     * rather than the texture lookup.
     */
    protected static final FloatBuffer FULL_RECTANGLE_FLIP_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_FLIP_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_FLIP_V_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_FLIP_V_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_FLIP_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_FLIP_COORDS);
    protected static final FloatBuffer FULL_RECTANGLE_TEX_FLIP_V_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_FLIP_V_COORDS);

    /**
     * Found in onInit for the current program; a value of -1 means the shader lacks that name.
     */
    protected int mVerticesAttr;
    protected int mTexCoordsAttr;
    protected int mFilterInputTextureUniform;


    /**
     * GL never gives the name 0 to an object it creates, so these mark nothing bound or nothing
     * created.
     */
    public static final int NO_TEXTURE = 0;
    public static final int NO_FRAMEBUFFER = 0;
    public static final int NO_PROGRAM = 0;

    /**
     * Program related
     */
    private int mProgram;
    /**
     * Texture that onPreDraw binds to unit 0; set through setInputFrameBuffer.
     */
    protected int mFilterSourceTexture = NO_TEXTURE;

    protected void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }

    /**
     * Stores the shader sources and points at the shared quad buffers; no GL call is made, so
     * construction needs no current context.
     */
    public GLFrameBase(String vertexShader, String fragmentShader) {

        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        mTexFlipCoordArray = FULL_RECTANGLE_TEX_FLIP_BUF;
        mTexFlipCoordVCoordArray = FULL_RECTANGLE_TEX_FLIP_V_BUF;
        mCoordsPerVertex = 2; // (x,y) for FULL_RECTANGLE_COORDS
        mTexCoordStride = mCoordsPerVertex * SIZEOF_FLOAT; // (s, t) for FULL_RECTANGLE_COORDS;
        // 8 floats at 2 per vertex gives 4 vertices, drawn as one triangle strip of two triangles.
        mVertexCount = FULL_RECTANGLE_COORDS.length / mCoordsPerVertex;
        // 2 floats times 4 bytes gives 8 bytes; onPreDraw passes stride 0, which GL reads as
        // tightly packed, the same 8 bytes.
        mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT; // (x, y) for FULL_RECTANGLE_COORDS;
        mOutputFrameBuffer = new GLFrameBuffer();
        // Read once here; debugLog checks only this cached value.
        mIsDebugLogEnabled = isDebugLogEnabled();

    }

    public GLFrameBase() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);

    }

    public GLFrameBase(String fragmentShader) {
        this(DEFAULT_VERTEX_SHADER, fragmentShader);

    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }


    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public FloatBuffer getTexFlipCoordArray() {
        return mTexFlipCoordArray;
    }


    public FloatBuffer getTexFlipVerticalCoordVArray() {
        return mTexFlipCoordVCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    public int getVertexStride() {
        return mVertexStride;
    }

    public int getTexCoordStride() {
        return mTexCoordStride;
    }


    /**
     * GL objects are deleted while their names are still held, and only then does init zero the
     * fields, so the next draw creates a fresh program.
     */
    public void destroy() {
        mOutputFrameBuffer.destroy();

        if (mProgram != NO_PROGRAM) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = NO_PROGRAM;
        }

        init();
    }

    public int getOutputWidth() {
        return mWidth;
    }

    public int getOutputHeight() {
        return mHeight;
    }

    /**
     * 0 until setOutputSize has allocated the target.
     */
    public int getOutputTexture() {
        return getOutputFrame().getTexture();
    }

    public int getOutputFrameBuffer() {
        return getOutputFrame().getFrameBuffer();
    }

    public GLFrameBuffer getOutputFrame() {
        return mOutputFrameBuffer;
    }


    /**
     * Makes GL calls through prepareFrameBuffer, so the context must be current; repeating the
     * same size keeps the existing target.
     */
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mOutputFrameBuffer.prepareFrameBuffer(mWidth, mHeight);

    }

    public void setInputFrameBuffer(int textureId) {
        setInputFrameBuffer(textureId, nextAvailableTextureIndex());
    }

    /**
     * Only textureId is stored here; onPreDraw binds it to unit 0 whatever index is passed.
     */
    public void setInputFrameBuffer(int textureId, int textureIndex) {
        if (textureId != mFilterSourceTexture)
        {
            mFilterSourceTexture = textureId;
        }
    }

    /**
     * Default 0; GLMultiFilter treats a nonzero value as a filter that also receives the group's
     * full source texture on each draw.
     */
    protected int nextAvailableTextureIndex() {
        return 0;
    }


    protected boolean isInitialized() {
        return mIsInitialized;
    }

    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        // Column-major 4x4 identity, the layout setUniformMatrix4f sends with transpose false.
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    protected int getProgram() {
        return mProgram;
    }

    /**
     * Forgets the program, size and target names without deleting them; destroy deletes them first
     * and then calls this.
     */
    public void init() {
        mIsInitialized = false;
        mProgram = NO_PROGRAM;
        mWidth = 0;
        mHeight = 0;
        mOutputFrameBuffer.init();
    }

    /**
     * If createProgram throws, mProgram stays NO_PROGRAM and mIsInitialized stays false, so the
     * next draw tries again.
     */
    protected void onInit() {
        if (mProgram == NO_PROGRAM) {

            mProgram = createProgram(mVertexShader, mFragmentShader);

            checkGlError("mProgram");
        }


        if (!isInitialized()) {
            checkGlError("start init");
            // Each lookup runs once per program, and the names must match the shader sources.
            mVerticesAttr = GLES20.glGetAttribLocation(mProgram, "position");
            checkGlError("position");
            mTexCoordsAttr = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
            checkGlError("inputTextureCoordinate");
            mFilterInputTextureUniform = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");

            checkGlError("inputImageTexture");

        }
        else {
            Log.e(TAG, "program is already created");
        }


        mIsInitialized = true;

    }

    /**
     * The sampler uniform takes the unit number 0, not the texture name, so the source is bound on
     * GL_TEXTURE0 first; both attributes read 2 floats per vertex from client-side buffers.
     */
    protected void onPreDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mFilterInputTextureUniform, 0);

        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);

        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        checkGlError("onPreDraw");

    }

    /**
     * Undoes onPreDraw's attribute and texture state so the next pass starts clean; the program is
     * left in use.
     */
    protected void onPostDraw() {
        GLES20.glDisableVertexAttribArray(mVerticesAttr);
        GLES20.glDisableVertexAttribArray(mTexCoordsAttr);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, NO_TEXTURE);

        checkGlError("onPostDraw");
    }


    /**
     * No viewport is set here, so the area drawn follows the current glViewport; a target name of
     * 0 draws into the default framebuffer.
     */
    public synchronized void draw() {


        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        checkGlError("glBindFramebuffer");
        drawSelf();
    }


    /**
     * Creates the program lazily on first use, then runs the fixed order: use program, pre-draw
     * setup, a 4-vertex strip, post-draw cleanup.
     */
    protected void drawSelf() {
        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + this.getClass().getSimpleName());
        }

        if (mProgram == NO_PROGRAM) {
            Log.e(TAG, "program is invalid!!");
        }
        else {

            GLES20.glUseProgram(mProgram);

            checkGlError("glUseProgram");

            onPreDraw();

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
            checkGlError("glDrawArrays");

            onPostDraw();

        }

    }


    /**
     * Never returns 0: creation and compile failures both throw, and a shader that failed to
     * compile is deleted first, with its log and source put in the message.
     */
    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = "Could not compile shader " + shaderType + ":";
                info += " " + GLES20.glGetShaderInfoLog(shader);
                info += "\nSource : " + source;
                GLES20.glDeleteShader(shader);
                Log.e(TAG, info);
                throw new RuntimeException(info);
            }
        }
        else {
            throw new RuntimeException("loadShader, glCreateShader error");
        }
        return shader;
    }

    /**
     * Links the two compiled stages; if the fragment stage throws, the vertex shader is deleted
     * before the exception is rethrown.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int pixelShader;
        int vertexShader;
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (0 == vertexShader) {
            Log.e(TAG, "createProgram: failed to load vertex shader [" + vertexShader + "]");
            throw new RuntimeException("vertexShader: " + vertexSource);
        }
        try {
            pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        if (0 == pixelShader) {
            Log.e(TAG, "createProgram: failed to load fragment shader [" + pixelShader + "]");
            throw new RuntimeException("fragmentShader: " + fragmentSource);
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "createProgram: create program failed !!");
            throw new RuntimeException("glCreateProgram");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader(vertexShader) in " + this.getClass().getSimpleName() + " = \n" + vertexSource);
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader(pixelShader) in " + this.getClass().getSimpleName() + " = \n" + fragmentSource);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // The program and both shaders are deleted before throwing.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
            Log.e(TAG, "createProgram: create program failed linkStatus is not GL_TRUE");
            throw new RuntimeException("glLinkProgram");
        }

        // Deleting shaders after a link only flags them, since they stay attached; GL frees them
        // when the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);

        return program;
    }

    /**
     * These setters write to the program currently in use, so they belong between glUseProgram and
     * the draw, for example inside onPreDraw.
     */
    protected void setInteger(int location, int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected void setFloat(int location, float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    protected void setFloatVec2(int location, float[] arrayValue) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec3(int location, float[] arrayValue) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec4(int location, float[] arrayValue) {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    /**
     * count is the array length, so a float[3] fills uniform elements 0 to 2.
     */
    protected void setFloatArray(int location, float[] arrayValue) {
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    protected void setPoint(int location, PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;

        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    /**
     * transpose is false, so the array must be column-major, with 9 floats here and 16 below,
     * starting at offset 0.
     */
    protected void setUniformMatrix3f(int location, float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected void setUniformMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    private boolean mIsDebugLogEnabled = false;

    protected boolean isDebugLogEnabled() {
        return mIsDebugLogEnabled;
    }

    /**
     * The tag parameter hides the class TAG, so messages carry the caller's tag.
     */
    protected void debugLog(String TAG, String log) {
        if (mIsDebugLogEnabled) {
            Log.d(TAG, log);
        }
    }

    public static final boolean FUNC_PROFILING = false;

}
