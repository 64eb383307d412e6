/*
 * Plain data holder for review text and a star count, with getters and setters; company is read
 * only by toString, which renders all three fields in brackets.
 */
package app.core;

public class Review {
    private String review;
    private int numberOfStars;
    private String company;


    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public int getNumberOfStars() {
        return numberOfStars;
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Review [review=").append(review).append(", numberOfStars=").append(numberOfStars).append(", company=")
                .append(company).append("]");
        return builder.toString();
    }


}
